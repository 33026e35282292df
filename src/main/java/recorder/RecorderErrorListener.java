package recorder;

import android.media.MediaRecorder;

import cn.m4399.operate.video.record.container.RecordService;
import cn.m4399.operate.video.record.sus.SuspensionController;

import util.Logger;
import util.ResUtils;
import util.Navigator;

/** A media recorder error ends the recording: the control goes, the user is told, the service stops. */
public class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    public final RecordService service;

    public RecorderErrorListener(RecordService service) {
        this.service = service;
    }

    @Override
    public void onError(MediaRecorder recorder, int what, int extra) {
        // Any error, whatever its codes, ends the recording: the control hides, the user is told,
        // and the service stops itself last.
        Logger.warn("media recorder error %d (%d)", what, extra);
        SuspensionController.instance.hide();
        Navigator.showToast(ResUtils.stringId("m4399_record_msg_error_recording"));
        service.stopSelf();
    }
}
