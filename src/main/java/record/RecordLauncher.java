package record;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import cn.m4399.operate.video.record.container.RecordService;
import cn.m4399.operate.video.record.sus.SuspensionController;

import util.ResUtils;
import util.Navigator;

/**
 * The way into recording: asks for the screen-capture permission; with it, the recording service
 * prepares (command 1) and starts (command 2), and the floating control shows.
 */
public final class RecordLauncher {
    public static final String KEY_ACTION = "RecordService.KEY_ACTION";
    public static final String KEY_PERMISSION_CODE = "RecordService.KEY_PERMISSION_CODE";
    public static final String KEY_PERMISSION_DATA = "RecordService.KEY_PERMISSION_DATA";
    /**
     * Request code of the screen-capture prompt; onActivityResult ignores every other code.
     */
    static final int REQUEST_CAPTURE = 4399;

    public static void start(Activity activity) {
        // Added by tag with state loss allowed, so the permission page can start even after the
        // activity has saved its state.
        activity.getFragmentManager().beginTransaction()
                .add(new PermissionFragment(), PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    /** The intent of a command to the recording service. */
    public static Intent command(Context context, int action) {
        return new Intent(context, RecordService.class).putExtra(KEY_ACTION, action);
    }

    /** Sends a command to the recording service. */
    public static void send(Context context, int action) {
        RecordService.launch(context, command(context, action));
    }

    /** A page without a view that asks for the permission and hands the answer to the service. */
    @SuppressWarnings("deprecation")
    public static class PermissionFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only on a first creation; after a recreation the earlier prompt's result still
            // arrives, and asking again would show a second prompt.
            if (savedInstanceState == null) {
                MediaProjectionManager manager = (MediaProjectionManager)
                        getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CAPTURE) {
                return;
            }
            // The activity is read before the page removes itself, whatever the answer.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (resultCode != Activity.RESULT_OK) {
                Navigator.showToast(ResUtils.stringId("m4399_record_msg_permission_refused"));
                return;
            }
            // The grant's result code and data go with the prepare command (1); the start command
            // (2) is sent only after it.
            RecordService.launch(activity, command(activity, 1)
                    .putExtra(KEY_PERMISSION_CODE, resultCode).putExtra(KEY_PERMISSION_DATA, data));
            send(activity, 2);
            // The floating control shows only once the permission was granted.
            SuspensionController.instance.show(activity);
        }
    }
}
