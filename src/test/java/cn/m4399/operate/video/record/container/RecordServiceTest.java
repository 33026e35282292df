/*
 * Drives the recording service through its numbered commands under Robolectric and checks what
 * each leaves behind: the state in RecordContext, the foreground notification and its channel, and
 * the floating view. Before each test, setUp resets the shared context, hides the floating view
 * and registers a gigabyte of free space. Commands are sent by rebuilding the launcher's intent,
 * with the action number doubling as the start id. Where recording must really start, the test
 * puts a partly prepared ScreenRecorder into the service before command 2.
 */
package cn.m4399.operate.video.record.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.video.record.sus.SuspensionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import record.RecordLauncher;
import recorder.RecordContext;
import recorder.ScreenRecorder;
import util.AppContext;

/**
 * The recording service under Robolectric, which has no media projection: the system's grant
 * carries no projection here, so command 1 prepares no recorder. Where a recorder is needed, the
 * test prepares a {@link ScreenRecorder} as far as it runs without one (up to the virtual display).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        app = RuntimeEnvironment.getApplication();
        // A fresh RecordContext per test means every state assertion starts from the value a new
        // context holds, not one left by an earlier test.
        RecordContext.instance = new RecordContext();
        // Hiding first leaves the view null, so the launcher test can see the permission grant
        // show it.
        SuspensionController.instance.hide();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1L << 30 bytes (1 GiB) is enough to start recording; tests drop it to 1L << 20 (1 MiB)
        // to make a start or the periodic storage check fail.
        space(1L << 30);
    }

    private static void space(long bytes) {
        // Bytes become whole blocks, truncated. Registering the same count as total, free and
        // available makes the storage directory report exactly that much space; the int cast holds
        // for the sizes used here.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(RecordContext.instance.storage.dir(), blocks, blocks, blocks);
    }

    private ServiceController<RecordService> prepared() {
        // Runs onCreate and then onStartCommand with start id 1 on a command-1 intent, leaving a
        // prepared service with no recorder.
        return Robolectric.buildService(RecordService.class, RecordLauncher.command(app, 1)).create().startCommand(0, 1);
    }

    private static void send(ServiceController<RecordService> service, int action) {
        // withIntent swaps the controller's intent, so the following startCommand delivers the new
        // action.
        service.withIntent(RecordLauncher.command(RuntimeEnvironment.getApplication(), action)).startCommand(0, action);
    }

    private ScreenRecorder recorder() throws Exception {
        ScreenRecorder recorder = new ScreenRecorder(app);
        // The output path comes from the same storage whose directory space() registers.
        recorder.outputPath = RecordContext.instance.storage.createOutputPath(true);
        try {
            // A null projection lets prepare get through the media recorder and throw only at the
            // display step; fail() makes sure it does throw.
            recorder.prepare(null);
            fail();
        } catch (NullPointerException noProjection) {
            // the media recorder is prepared; the screen's virtual display is the device's
        }
        return recorder;
    }

    @Test
    public void commandSequenceFromTheLauncher() {
        // Launching asks for capture permission through an activity result. An OK result shows the
        // floating view and queues two service starts: command 1 carrying the permission code,
        // then command 2.
        RecordLauncher.start(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertNotNull(SuspensionController.instance.view);
        Intent prepare = shadowOf(app).getNextStartedService();
        assertEquals(1, prepare.getIntExtra(RecordLauncher.KEY_ACTION, 0));
        assertEquals(Activity.RESULT_OK, prepare.getIntExtra(RecordLauncher.KEY_PERMISSION_CODE, 0));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(2, start.getIntExtra(RecordLauncher.KEY_ACTION, 0));

        // Only the prepare intent is delivered here. The foreground notification id must fall in
        // the asserted range and also names the notification channel.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, prepare).create().startCommand(0, 1);
        int id = RecordService.notificationId;
        assertTrue(id >= 4399 && id <= 13397);
        assertEquals(id, shadowOf(service.get()).getLastForegroundNotificationId());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(String.valueOf(id)));
        // The grant carries no projection here, so prepare leaves both projection and recorder
        // null and the state at 1.
        assertNull(service.get().mediaProjection);
        assertNull(service.get().recorder);
        assertEquals(1, RecordContext.instance.state);

        // Without a recorder the start hides the floating view but leaves the state at 1.
        service.withIntent(start).startCommand(0, 2);
        assertNull(SuspensionController.instance.view);
        assertEquals(1, RecordContext.instance.state);
        // Commands 3 and 4 end with the service stopping itself, yet its notification stays until
        // destroy removes it.
        send(service, 3);
        send(service, 4);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNotNull(shadowOf(notifications).getNotification(id));
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(id));
        assertEquals(1, RecordContext.instance.state);
    }

    @Test
    public void startNeedsStorageAndAPreparedRecorder() throws Exception {
        ServiceController<RecordService> service = prepared();
        RecordService recording = service.get();
        SuspensionController.instance.show(activity);
        // With only 1 MiB free, the start is refused. An alert names the needed space, formatted
        // from 300_000_000 bytes, the floating view is hidden and the state stays 1.
        space(1L << 20);
        recording.recorder = recorder();
        send(service, 2);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(RecordContext.instance.storage.formatSize(300_000_000L)));
        assertNull(SuspensionController.instance.view);
        assertEquals(1, RecordContext.instance.state);

        space(1L << 30);
        // Each attempt gets a fresh recorder. With 1 GiB free, command 2 moves the state to 3 and
        // sets the media recorder recording.
        recording.recorder = recorder();
        send(service, 2);
        assertEquals(3, RecordContext.instance.state);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recording.recorder.mediaRecorder).getState());
        // The executor's first queued task is the storage check. Its delay in whole minutes plus
        // one must be 5, so the delay is 240 to 299 seconds.
        ScheduledFuture<?> check = (ScheduledFuture<?>) recording.executor.getQueue().peek();
        assertEquals(5, check.getDelay(TimeUnit.SECONDS) / 60 + 1);

        // storage running out: the scheduled check flags the service and stops it
        ((Runnable) check).run();
        // Run by hand with ample space, the check leaves the flag clear; after dropping to 1 MiB
        // the same check sets it and stops the service.
        assertFalse(recording.storageInsufficient);
        space(1L << 20);
        ((Runnable) check).run();
        assertTrue(recording.storageInsufficient);
        assertTrue(shadowOf(recording).isStoppedBySelf());
    }

    @Test
    public void releaseTwiceIsHarmless() throws Exception {
        // release and command 4 each run twice, and onDestroy runs once more after destroy, all
        // without throwing; the state stays 1 and notificationManager ends null.
        ScreenRecorder recorder = recorder();
        recorder.release();
        recorder.release();
        ServiceController<RecordService> service = prepared();
        send(service, 4);
        send(service, 4);
        service.destroy();
        service.get().onDestroy();
        assertNull(service.get().notificationManager);
        assertEquals(1, RecordContext.instance.state);
    }
}
