/*
 * Runs on the recording service's executor and stops the service when free space falls below what
 * the video storage says it needs, flagging the service so its destroy path shows the storage
 * dialog.
 */
package cn.m4399.operate.video.record.container;

import recorder.RecordContext;

import common.StorageChecker;

public class PeriodicCheckTask implements Runnable {
    public final RecordStartCallback callback;

    public PeriodicCheckTask(RecordStartCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RecordService service = callback.service;
        StorageChecker storageChecker = callback.storageChecker;
        boolean enoughSpace = storageChecker.hasEnoughSpace(RecordContext.instance.storage.requiredSpace());
        if (!enoughSpace) {
            // Not enough space left: stop recording and warn the user on destroy.
            service.storageInsufficient = true;
            service.stopSelf();
        }
    }
}
