/*
 * Foreground service that drives screen recording through an integer action in each start intent:
 * 1 prepares the notification, media projection and recorder; 2 checks storage and leaves starting
 * to RecordStartCallback; 3 stops the encoder; 4 releases everything and stops the service.
 * RecordStartCallback, PeriodicCheckTask and the listeners work through this class's public
 * fields. RecordContext.instance.state becomes 2 after a successful prepare, 3 once the callback
 * starts recording, and 1 on every destroy. Actions 2 and 3 use the recorder and executor, so
 * action 1 must come first. On destroy the output's storage status is updated, and if storage ran
 * out a dialog with the saved size is posted to the handler.
 */
package cn.m4399.operate.video.record.container;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import recorder.ContinueClickListener;
import recorder.InsufficientStorageDialog;
import recorder.RecordContext;
import recorder.RecorderErrorListener;
import recorder.ScreenRecorder;

import common.StorageChecker;
import common.TextHelper;

import storage.VideoRecord;
import storage.VideoStorage;

import cn.m4399.operate.video.record.sus.SuspensionController;

import record.RecordLauncher;

import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import core.SdkCore;

import util.ResUtils;

import base.DialogOptions;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordService extends Service {
    /**
     * Static so that onDestroy cancels the same notification that action 1 posted; the value also
     * serves as the channel id.
     */
    public static int notificationId;

    /**
     * Set by PeriodicCheckTask just before stopSelf, and read in onDestroy to decide whether to
     * show the storage dialog.
     */
    public boolean storageInsufficient;

    public NotificationManager notificationManager;
    public ScreenRecorder recorder;
    /**
     * Replaced on every prepare; holds the periodic storage check that RecordStartCallback
     * schedules.
     */
    public ScheduledThreadPoolExecutor executor;
    public MediaProjection mediaProjection;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            // The path is captured before release, because the recorder is nulled next and the
            // delayed dialog still needs the path.
            final String outputPath = recorder.outputPath;
            recorder.release();
            recorder = null;
            // A recorder is only ever assigned after a non-null projection was obtained, so the
            // projection is present here.
            mediaProjection.stop();
            mediaProjection = null;
            executor.shutdownNow();

            // Marks the stored record for this output path with status 0, but only when a path was
            // actually created.
            if (TextHelper.hasText(outputPath)) {
                RecordContext.instance.storage.updateStatus(outputPath, 0);
            }

            if (storageInsufficient) {
                // Tell the user that the storage space ran out.
                Runnable showStorageDialog = () -> {
                    SuspensionController.instance.hide();

                    final VideoStorage storage = RecordContext.instance.storage;
                    long savedSize;
                    // The saved size is 0 when storage has no record for the output path;
                    // otherwise it is the size of the first record returned by dao.query, read
                    // under the shared storage lock.
                    if (storage.find(outputPath) == null) {
                        savedSize = 0;
                    } else {
                        VideoRecord latest;
                        synchronized (VideoStorage.lock) {
                            VideoRecord[] records = storage.dao.query("");
                            latest = records.length > 0 ? records[0] : null;
                        }
                        savedSize = latest.size;
                    }
                    // Wraps the formatted size in an HTML font tag so the dialog body shows it
                    // coloured inside the string resource.
                    String sizeHtml = String.format("<font color='#54ba3d'>%s</font>", storage.formatSize(savedSize));
                    String body = getString(ResUtils.stringId("m4399_record_insufficient_storage_space_content"), sizeHtml);

                    // Show an alert dialog to the user.
                    Activity activity = SdkCore.instance.currentActivity();
                    DialogOptions.Options option = new DialogOptions.Options();
                    option.width = ResUtils.dimenId("m4399_dialog_width_medium");
                    option.layoutId = ResUtils.layoutId("m4399_ope_insufficient_storage_space_dialog");
                    // Not cancelable, so the user has to press the continue button to close it.
                    option.cancelable = false;
                    option.positiveText = ResUtils.stringId("m4399_record_insufficient_storage_space_positive_continue");
                    option.positiveListener = new ContinueClickListener(this);
                    new InsufficientStorageDialog(this, activity, option, body).show();
                };
                // Posted to the RecordContext handler instead of shown directly, so the dialog
                // appears 400 ms after teardown.
                RecordContext.instance.handler.postDelayed(showStorageDialog, 400); // Notify the user asynchronously after 400ms!
            }
        }

        // A projection obtained for a recorder that failed to prepare is stopped as well.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            notificationManager = null;
        }
        // Update the recording state.
        RecordContext.instance.state = 1;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // A missing action extra defaults to -1; that value and any unknown action do nothing
            // and fall through to the superclass result.
            int action = intent.getIntExtra(RecordLauncher.KEY_ACTION, -1);
            if (action == 1) {
                // Prepare the foreground notification, the projection and the recorder.
                boolean recorderReady = false;

                // The notification is built only once per service instance; a repeated action 1
                // reuses it.
                if (notificationManager == null) {
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    final String appName = getString(ResUtils.stringId("m4399_record_ntf_title_fallback"));
                    CharSequence name;
                    try {
                        // If the application label cannot be read for any reason, the fallback
                        // title from resources is used.
                        name = getPackageManager().getApplicationLabel(getApplicationInfo());
                    } catch (Throwable ignored) {
                        name = appName;
                    }

                    //Version of SDK <26
                    Notification notification = null;
                    // nextInt(8999) yields 0 to 8998, so the id lies in 4399 to 13397; for
                    // example, 100 gives id and channel "4499".
                    notificationId = new Random().nextInt(8999) + 4399;
                    String channelId = String.valueOf(notificationId);
                    //Version of SDK>=26
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = new Notification.Builder(this, channelId)
                                .setSmallIcon(ResUtils.drawableId("m4399_ope_share_gamebox_icon"))
                                .setContentTitle(name)
                                .setContentText(getString(ResUtils.stringId("m4399_record_ntf_content")))
                                .build();

                        NotificationChannel channel = new NotificationChannel(
                                channelId,
                                name,
                                NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    } else {
                        notification = new Notification.Builder(this)
                                .setSmallIcon(ResUtils.drawableId("m4399_ope_share_gamebox_icon"))
                                .setContentTitle(name)
                                .setContentText(getString(ResUtils.stringId("m4399_record_ntf_content")))
                                .build();
                    }

                    // Needed because launch uses startForegroundService on Android 10 and later,
                    // and only this action calls startForeground.
                    startForeground(notificationId, notification);
                }

                // The projection is made once from the permission result code and data in the
                // intent; the code defaults to -1 when the extra is missing.
                if (mediaProjection == null) {
                    Intent permissionData = intent.getParcelableExtra(RecordLauncher.KEY_PERMISSION_DATA);
                    int permissionCode = intent.getIntExtra(RecordLauncher.KEY_PERMISSION_CODE, -1);
                    MediaProjectionManager projManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    mediaProjection = projManager.getMediaProjection(permissionCode, permissionData);
                }

                // If no projection could be obtained, no recorder is made and recorderReady stays
                // false.
                if (mediaProjection != null) {
                    try {
                        // A repeated prepare lets go of the recorder that the last one made.
                        if (recorder != null) {
                            recorder.release();
                            recorder = null;
                        }
                        // The recorder is assigned only after prepare succeeds, so a failed
                        // prepare leaves recorder null and onDestroy skips its release branch.
                        ScreenRecorder created = new ScreenRecorder(getApplicationContext());
                        created.outputPath = RecordContext.instance.storage.createOutputPath(true);
                        created.prepare(mediaProjection);
                        recorder = created;

                        recorder.mediaRecorder.setOnErrorListener(new RecorderErrorListener(this));
                        recorderReady = true;
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // stopSelf leads to onDestroy, where the null recorder means only the
                        // projection and notification are cleaned up.
                        stopSelf();
                    }
                }

                // A new executor is created on every prepare, even when preparation failed, so
                // later shutdownNow calls do not meet a null executor; the last one is shut down.
                if (executor != null) {
                    executor.shutdownNow();
                }
                // A single thread is enough for the one periodic storage check.
                executor = new ScheduledThreadPoolExecutor(1);

                if (recorderReady) {
                    RecordContext.instance.state = 2;
                }
            } else if (action == 2) {
                // Check storage before starting!
                StorageChecker storageChecker = new StorageChecker();
                // The callback gets this service and the same checker, which it later hands to
                // PeriodicCheckTask.
                storageChecker.check(SdkCore.instance.currentActivity(), RecordContext.instance.storage.requiredSpace(), new RecordStartCallback(this, storageChecker));
            } else if (action == 3) {
                // Stop recording.
                try {
                    // The surface is detached before the encoder stops. Any exception, including
                    // one caused by no recorder having been prepared, is only printed, and the
                    // service keeps running.
                    recorder.virtualDisplay.setSurface(null);
                    recorder.mediaRecorder.stop();
                    // This stops the periodic checks; the recorder itself is released only by
                    // action 4 or onDestroy.
                    executor.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action == 4) {
                // Release everything and stop the service.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                    mediaProjection.stop();
                    mediaProjection = null;
                    executor.shutdownNow();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Start this service.
     *
     * @param context Context
     * @param intent  Intent carried with extras.
     */
    public static void launch(Context context, Intent intent) {
        // From Android 10 the service is started as a foreground service, which requires the
        // prepare action to call startForeground soon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
