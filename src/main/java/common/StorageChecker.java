package common;

import android.app.Activity;
import android.os.StatFs;

import base.DialogOptions;

import recorder.RecordContext;

import ui.MessageDialog;

import util.ActivityChecker;
import util.Callback;
import util.Navigator;
import util.ResUtils;
import util.Result;

/** Checks the free space of the videos' folder, before and while recording. */
public class StorageChecker {
    public boolean hasEnoughSpace(long required) {
        // The size is in bytes, and exactly the required amount counts as enough. The space
        // counted is what the app may use on the folder's volume.
        return new StatFs(RecordContext.instance.storage.dir()).getAvailableBytes() >= required;
    }

    /**
     * Answers success when the folder has the space; otherwise tells the user how much recording
     * needs (a dialog over the activity, or a toast without one) and answers failure.
     */
    public void check(Activity activity, long required, Callback<Void> callback) {
        // The callback is called exactly once: success here, failure below.
        if (hasEnoughSpace(required)) {
            callback.onResult(Result.SUCCESS);
            return;
        }
        String message = ResUtils.resources().getString(ResUtils.stringId("m4399_record_msg_storage_insufficient"),
                RecordContext.instance.storage.formatSize(required));
        // The dialog needs a live activity; otherwise the message falls back to a toast.
        if (ActivityChecker.isAlive(activity)) {
            DialogOptions.Options options = new DialogOptions.Options();
            options.message = message;
            new MessageDialog(activity, ResUtils.getString("m4399_record_insufficient_storage_space_title"), 0, options).show();
        } else {
            Navigator.showMessage(message);
        }
        // Failure carries code 1 and the same message the user was shown.
        callback.onResult(new Result<>(1, false, message));
    }
}
