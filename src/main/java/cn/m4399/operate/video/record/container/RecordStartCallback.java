/*
 * Receives the storage-check result for a start request. When the check succeeds and the service
 * holds a prepared recorder, it starts the MediaRecorder, sets the recording state to 3 and
 * schedules PeriodicCheckTask every 10 minutes after a 5-minute delay. Any other outcome hides the
 * floating control and resets the state to 1; a start that throws does the same and also shows an
 * error toast.
 */
package cn.m4399.operate.video.record.container;

import recorder.RecordContext;

import common.StorageChecker;

import cn.m4399.operate.video.record.sus.SuspensionController;

import java.util.concurrent.TimeUnit;

import util.Result;
import util.Toasts;
import util.Callback;
import util.ResUtils;

public class RecordStartCallback implements Callback<Void> {
    public final RecordService service;
    public final StorageChecker storageChecker;

    public RecordStartCallback(RecordService service, StorageChecker storageChecker) {
        this.service = service;
        this.storageChecker = storageChecker;
    }

    @Override
    public void onResult(Result<Void> result) {
        boolean needsReset = true;
        if (result.success) {
            // Start the recorder!
            if (null != service.recorder) {
                try {
                    service.recorder.mediaRecorder.start();

                    // Update recording state.
                    RecordContext.instance.state = 3;

                    // Check the storage periodically.
                    service.executor.scheduleAtFixedRate(new PeriodicCheckTask(this),
                            5,
                            10, TimeUnit.MINUTES);
                } catch (Exception e) {
                    SuspensionController.instance.hide();
                    Toasts.show(ResUtils.stringId("m4399_record_msg_error_recording"));

                    // Reset recording state.
                    RecordContext.instance.state = 1;

                    e.printStackTrace();
                }

                // The flag is cleared whenever a recorder existed, even if start threw, because
                // the catch block has already hidden the control and reset the state.
                needsReset = false;
            }
        }
        if (needsReset) {
            SuspensionController.instance.hide();

            // Reset recording state.
            RecordContext.instance.state = 1;
        }
    }
}
