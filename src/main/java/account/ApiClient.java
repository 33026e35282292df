package account;

import android.graphics.drawable.GradientDrawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import login.ApiResponse;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import util.Callback;
import util.ResUtils;

/** The account's calls to the SDK's servers that the real-name and account pages make. */
public final class ApiClient {
    public static final String STATUS_URL = "https://m.4399api.com/openapi/realname-status.html";

    /** Asks the server for the current user's real-name status. */
    public static void queryStatus(Callback<ApiResponse> callback) {
        // The request is made for the current user and prepared before the executor takes it; the
        // callback hears the server's answer as an ApiResponse.
        ApiRequest request = ApiRequest.forUser(STATUS_URL);
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, ApiResponse.class, callback));
    }

    /** Shows a spinning ring of the colour, its stroke {@code strokeDp} wide, in the image view. */
    public static void showProgress(ImageView view, int color, int strokeDp) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is dashed, 6 dp dashes with 3 dp gaps, so the turning is visible; a solid
        // ring would look still while it spins.
        ring.setStroke(ResUtils.dpToPx(strokeDp), color, ResUtils.dpToPx(6), ResUtils.dpToPx(3));
        view.setImageDrawable(ring);
        // The pivot is half the view's own width and height, so the ring turns about its centre.
        // It makes one full turn per second at constant speed, forever.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        view.startAnimation(spin);
    }
}
