package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;

/** The placeholder's close button closes the window. */
public class PlaceholderCloseListener implements View.OnClickListener {
    private final Activity activity;

    public PlaceholderCloseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainRouter.dismiss(activity);
    }
}
