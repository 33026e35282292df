package core;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.io.File;

import util.ActivityChecker;

/** Whether the videos' folder can be written (storage granted for it), and the request to grant it again. */
public class ScreenRecordChecker {
    /**
     * Matches the answer to this request in onRequestPermissionsResult.
     */
    public static final int REQUEST_STORAGE = 4398;

    public boolean isGranted(String dir) {
        File folder = new File(dir);
        // Creates the folder if it is missing; it counts as granted only when it exists and can be
        // written.
        return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
    }

    /** Asks again for the storage permission, unless the folder has been granted meanwhile. */
    public static class Task implements Runnable {
        public final ScreenRecordChecker checker;
        public final Activity activity;
        public final String dir;

        public Task(ScreenRecordChecker checker, Activity activity, String dir) {
            this.checker = checker;
            this.activity = activity;
            this.dir = dir;
        }

        @Override
        public void run() {
            // Checked again when the task runs: a dead activity or a folder already writable asks
            // for nothing.
            if (ActivityChecker.isAlive(activity) && !checker.isGranted(dir)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        }
    }
}
