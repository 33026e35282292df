package fun.raldatec.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

import util.AppContext;

/**
 * Starts the game in its host (Robolectric) as Android starts its launcher activity, prints what
 * the first screen shows and saves it as target/first-screen.png. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // As Android does when the app's process starts: the SDK's provider is created first.
        Robolectric.setupContentProvider(AppContext.class);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        WebView webView = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Game page loaded: " + shadowOf(webView).getLastLoadedUrl());
        Bitmap screen = render(decor, 1080, 1920, View.MeasureSpec.EXACTLY);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            Bitmap box = render(dialog.getWindow().getDecorView(), 900, 1920, View.MeasureSpec.AT_MOST);
            new Canvas(screen).drawBitmap(box, (1080 - box.getWidth()) / 2f, (1920 - box.getHeight()) / 2f, null);
        }
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/first-screen.png");
    }

    private static Bitmap render(View view, int width, int height, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
