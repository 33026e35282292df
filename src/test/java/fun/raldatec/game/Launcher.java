/*
 * Starts the game's MainActivity, or OperateActivity on an SDK page class named by the page
 * property, and reports what the first screen shows. The AppContext provider and the API server
 * come first, as at process start. find then locates the first WebView and render measures, lays
 * out and draws a view into a bitmap. A showing alert is drawn centred over the screen bitmap
 * before the PNG is written.
 */
package fun.raldatec.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import cn.m4399.operate.component.OperateActivity;

import config.ConfigHolder;

import server.ApiServer;
import ui.HtmlFragment;
import util.AppContext;
import v.AppConstants;

/**
 * Starts the game in its host (Robolectric) as Android starts its launcher activity, prints what
 * the first screen shows and saves it as target/first-screen.png. Run: mvn -q test -Dtest=Launcher
 * With -Dpage=&lt;page class&gt; [-Durl=...] [-Dtitle=...] it opens that SDK page in OperateActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // As Android does when the app's process starts: the SDK's provider is created first.
        Robolectric.setupContentProvider(AppContext.class);
        // The API server is started from the held config before any activity is built.
        ApiServer.start(ConfigHolder.getInstance().config.apiServer);
        String page = System.getProperty("page");
        Activity activity;
        if (page == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } else {
            Bundle args = new Bundle();
            // Without -Durl the page loads about:blank; a missing -Dtitle is stored as null.
            args.putString(HtmlFragment.KEY_ENTRY_URL, System.getProperty("url", "about:blank"));
            args.putString(HtmlFragment.KEY_FRAGMENT_TITLE, System.getProperty("title"));
            // OperateActivity takes the page class name and this argument bundle from these two
            // extras.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperateActivity.class)
                    .putExtra(AppConstants.KEY_ENTRY_FRAGMENT, page)
                    .putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
            activity = Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")"
                + (page == null ? "" : " showing " + page));
        // Only the first WebView found depth first is reported; the printed URL is null if the
        // screen has none.
        WebView webView = find(decor, WebView.class);
        System.out.println("Page loaded: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        // EXACTLY forces the window's decor to the full 1080×1920 screen.
        Bitmap screen = render(decor, 1080, 1920, View.MeasureSpec.EXACTLY);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            // AT_MOST lets the dialog shrink to its content, up to 900 wide. The box is then
            // centred: a 900×600 box is drawn at (90, 660).
            Bitmap box = render(dialog.getWindow().getDecorView(), 900, 1920, View.MeasureSpec.AT_MOST);
            new Canvas(screen).drawBitmap(box, (1080 - box.getWidth()) / 2f, (1920 - box.getHeight()) / 2f, null);
        }
        // The target directory must already exist, since FileOutputStream creates no directories.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/first-screen.png");
    }

    /**
     * Checks the view itself before its children, then its children in index order, recursing into
     * each; returns the first match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Bitmap render(View view, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps the bitmap at least 1×1, because createBitmap rejects a zero size, as for
        // a view that measures empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
