package popup;

import android.app.Activity;
import android.view.ViewGroup;

import base.DialogOptions;

import html.HtmlDialog;

/** A page's image over the whole screen; a tap on back closes it. */
public class FullscreenImageDialog extends HtmlDialog {
    /** The page that showed the image. */
    public final String pageUrl;

    public FullscreenImageDialog(Activity activity, String pageUrl, String imageUrl) {
        // The dialog loads the image's URL; pageUrl is only kept on the dialog.
        super(activity, imageUrl, 0, fullScreen());
        this.pageUrl = pageUrl;
    }

    /**
     * A window that fills the screen: full width, with a black theme and no title or status bar.
     */
    private static DialogOptions.Options fullScreen() {
        DialogOptions.Options options = new DialogOptions.Options();
        options.fullScreen = true;
        options.width = ViewGroup.LayoutParams.MATCH_PARENT;
        options.theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        return options;
    }
}
