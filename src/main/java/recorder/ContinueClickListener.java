package recorder;

import android.content.DialogInterface;

import cn.m4399.operate.video.record.container.RecordService;

/** "Continue" on the insufficient-storage dialog: the recording service has ended, the game goes on. */
public class ContinueClickListener implements DialogInterface.OnClickListener {
    /** The service whose recording ran out of storage. */
    public final RecordService service;

    public ContinueClickListener(RecordService service) {
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; the game carries on where it was.
        dialog.dismiss();
    }
}
