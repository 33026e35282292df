/*
 * Chooses between two outputs: with a live activity it builds a titleless Dialog from the layout
 * and cancelable flag in options, fills the title, the HTML body and the positive button, shows
 * it, then resizes its window; otherwise it toasts the body through context.
 */
package recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import base.DialogOptions;

import util.ActivityChecker;
import util.ResUtils;

/**
 * Tells that recording stopped as the storage ran out, with the size of what was saved (body, in
 * HTML). Shown over the activity in front; without one, the body is toasted from the context.
 */
public class InsufficientStorageDialog {
    public final Context context;
    public final Activity activity;
    public final DialogOptions.Options options;
    public final String body;

    public InsufficientStorageDialog(Context context, Activity activity, DialogOptions.Options options, String body) {
        this.context = context;
        this.activity = activity;
        this.options = options;
        this.body = body;
    }

    @SuppressWarnings("deprecation")
    public void show() {
        // isAlive is false for a null, finishing or destroyed activity, which is why the toast
        // goes through context and not activity.
        if (!ActivityChecker.isAlive(activity)) {
            Toast.makeText(context, Html.fromHtml(body), Toast.LENGTH_LONG).show();
            return;
        }
        Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or the framework rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(options.layoutId);
        dialog.setCancelable(options.cancelable);
        ((TextView) dialog.findViewById(ResUtils.id("m4399_ope_id_tv_title")))
                .setText(ResUtils.stringId("m4399_record_insufficient_storage_space_title"));
        ((TextView) dialog.findViewById(ResUtils.id("m4399_ope_id_tv_message"))).setText(Html.fromHtml(body));
        TextView positive = dialog.findViewById(ResUtils.id("m4399_ope_id_btn_positive"));
        positive.setText(options.positiveText);
        // The click goes to options.positiveListener with this dialog and BUTTON_POSITIVE, so
        // closing the dialog is up to that listener.
        positive.setOnClickListener(v -> options.positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE));
        dialog.show();
        // Width 0 keeps the layout's own size; MATCH_PARENT fills the width; any other value is
        // read as a dimension resource id and turned into pixels, with height wrapping content.
        if (options.width != 0) {
            dialog.getWindow().setLayout(options.width == ViewGroup.LayoutParams.MATCH_PARENT
                    ? ViewGroup.LayoutParams.MATCH_PARENT
                    : activity.getResources().getDimensionPixelSize(options.width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
