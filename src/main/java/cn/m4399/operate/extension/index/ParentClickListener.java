package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;

/** A tap beside the sheet closes its window. */
public class ParentClickListener implements View.OnClickListener {
    private final Activity activity;

    public ParentClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainRouter.dismiss(activity);
    }
}
