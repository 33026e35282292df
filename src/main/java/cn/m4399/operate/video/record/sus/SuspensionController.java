package cn.m4399.operate.video.record.sus;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import record.RecordLauncher;

import util.ResUtils;
import util.Navigator;

/**
 * Owns the floating control ({@link SuspensionView}) shown over the game while recording: a tap
 * stops the recording and releases the recording service.
 */
public class SuspensionController {
    /**
     * One controller, so at most one control is shown at a time.
     */
    public static final SuspensionController instance = new SuspensionController();

    public SuspensionView view;

    /** Shows the control at the right edge of the activity's window, in place of one shown before. */
    public void show(Activity activity) {
        // Removes any earlier control first, so a second call does not leave two attached.
        hide();
        SuspensionView.ViewState state = new SuspensionView.ViewState();
        SuspensionView.ViewState.Dimens dims = state.dims;
        dims.offset = ResUtils.dpToPx(1f);
        dims.height = ResUtils.dpToPx(36f);
        // Half the height gives round ends: a 36dp height has an 18dp radius.
        dims.cornerRadius = dims.height / 2;
        dims.iconSize = ResUtils.dpToPx(20f);
        dims.textSize = ResUtils.dpToPx(12f);
        dims.textScale = activity.getResources().getDisplayMetrics().density;
        Drawable icon = activity.getDrawable(ResUtils.drawableId("m4399_ope_record_suspension_icon"));
        // The view takes three drawables; the same icon fills all three.
        state.drawing.icons = new Drawable[]{icon, icon, icon};
        state.drawing.text = ResUtils.getString("m4399_record_suspension_stop");

        view = new SuspensionView(activity, state, false);
        // The view's own context is used, so stopping needs no reference to the activity.
        view.setOnClickListener(v -> stop(v.getContext()));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.END | Gravity.CENTER_VERTICAL));
    }

    /** Removes the control, if one is shown. */
    public void hide() {
        // The parent check skips a view that is no longer attached.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Cleared in every case, so a later show or hide starts from nothing.
        view = null;
    }

    /** Stops the recording (command 3), releases the service (4) and removes the control. */
    void stop(Context context) {
        // The stop command goes before the release so the recording ends before its service is
        // released.
        RecordLauncher.send(context, 3);
        RecordLauncher.send(context, 4);
        hide();
        Navigator.showToast(ResUtils.stringId("m4399_record_msg_saved"));
    }
}
