package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;

/** A close button, or a tap beside the sheet, closes the window. */
public class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Only this activity finishes; no route is broadcast.
        MainRouter.dismiss(activity);
    }
}
