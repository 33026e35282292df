package cn.m4399.operate.video.record.container;

import recorder.RecordContext;

import common.StorageChecker;

import util.Result;

/**
 * Runs on the executor thread. When free space falls below requiredSpace it flags the service and
 * stops it, and onDestroy then releases the recorder and warns the user.
 */
public class PeriodicCheckTask implements Runnable {
    public final RecordStartCallback callback;

    public PeriodicCheckTask(RecordStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RecordService service = callback.service;
        StorageChecker dialog = callback.dialog;
        // The boolean is mapped through Result only to read success back; it equals
        // hasEnoughSpace.
        boolean checked = (dialog.hasEnoughSpace(RecordContext.instance.storage.requiredSpace()) ? Result.SUCCESS : Result.FAILURE).success;
        if (!checked) {
            // Not enough space left: stop recording and warn the user on destroy.
            service.storageInsufficient = true;
            service.stopSelf();
        }
    }
}
