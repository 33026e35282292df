/*
 * Applies a binary patch to an installed apk on a background thread, then hands the merged apk to
 * the package installer. The caller sets listener and passes the old apk path and then the patch
 * path to execute. onPreExecute reports step 4. doInBackground checks both inputs, derives the
 * output path and runs the native applyPatch. onPostExecute then reports step 5 and launches the
 * installer, or reports the failure and deletes the partial output. outputPath is written during
 * doInBackground and read afterwards in onPostExecute.
 */
package cn.m4399.operate.upgrade;

import android.os.AsyncTask;

import androidx.annotation.Keep;

import common.FileUtils;

import java.io.File;

import util.ApkInstaller;
import util.ProgressListener;
import util.ResUtils;
import util.Result;

/**
 * Merge patch with target apk file.
 */
class TaskMerge extends AsyncTask<String, Integer, Result> {

    /**
     * Optional; when null, onPostExecute only logs a warning and neither launches the installer
     * nor deletes output.
     */
    public ProgressListener listener;
    /**
     * Stays null when an input is inaccessible, which is why onPostExecute checks it before
     * deleting.
     */
    public String outputPath;

    public TaskMerge() {
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onStep(4L);
        }
    }

    @Override
    public Result doInBackground(String... args) {
        Result ret;
        // args must hold at least two entries, in this order: the old apk, then the patch file.
        final String oldPath = args[0];
        final String patchPath = args[1];
        // Result code 1 marks an access or directory problem, code 2 a failure inside the native
        // merge.
        if (!FileUtils.isAccessible(patchPath) || !FileUtils.isAccessible(oldPath)) {
            ret = new Result<>(1, false,
                    ResUtils.stringId("m4399_ope_upd_error_file_access"));
        } else {
            // Remove '.patch' of patch file
            outputPath = patchPath.replace(".patch", "");
            // replace strips every ".patch" occurrence, e.g. "/dl/game.apk.patch" becomes
            // "/dl/game.apk"; any stale file at that path is deleted first.
            FileUtils.delete(outputPath);
            // Ensure output is accessible
            if (!FileUtils.ensureDirs(new File(FileUtils.buildPath(outputPath)))) {
                ret = new Result<>(1, false,
                        ResUtils.stringId("m4399_ope_upd_error_merge_io"));
            } else {
                FileUtils.prepareFile(outputPath);
                ProgressListener.debug("%s, %s, %s", patchPath, oldPath, outputPath);
                // Any non-zero native result becomes code 2.
                int merged = applyPatch(patchPath, oldPath, outputPath);
                if (merged != 0) {
                    ret = new Result<>(2, false,
                            ResUtils.stringId("m4399_ope_upd_error_merge_xdelta3"));
                } else {
                    // OK, merge success.
                    ret = Result.SUCCESS;
                }
            }
        }

        return ret;
    }

    @Override
    public void onPostExecute(Result res) {
        if (this.listener != null) {
            if (res.success) {
                // Step 5 is reported before launching, so a launch failure arrives afterwards as
                // code 3.
                this.listener.onStep(5L);

                // Hand the merged apk to the installer
                File mergedApk = new File(outputPath);
                if (!ApkInstaller.launch(mergedApk.getAbsolutePath())) {
                    this.listener.onFailure(3,
                            ResUtils.getString(ResUtils.stringId("m4399_ope_upd_error_launch_apk_installer")),
                            null);
                }
            } else {
                // Code and message come straight from the Result built in doInBackground.
                this.listener.onFailure(res.code, res.message, null);

                // Delete the output file for merged failed.
                if (outputPath != null) {
                    FileUtils.delete(outputPath);
                }
            }
        } else {
            ProgressListener.warn("Patch merge finished, bug progress listener is null");
        }
    }

    /**
     * Patch implementation in native code.
     *
     * @param patch  Patch file to apply.
     * @param source Source apk file.
     * @param target New apk file.
     * @return 0 for success, otherwise failed.
     */
    @Keep
    native public static int applyPatch(String patch, String source, String target);
}
