/*
 * Holds the click-order captcha: inflates the layout, listens to ClickVerifyView and the refresh
 * button, and starts loading a captcha with a ClickCaptchaCallback. resetView sets the loading
 * state: spinner area shown, captcha hidden, tip cleared. A refresh tap goes through the listener,
 * which is cast to ClickVerifyController: it starts the spinner, resets the views, fetches a new
 * captcha from the provider and sets the controller's refreshing flag.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.ResUtils;

public class ClickVerifyLayout extends RelativeLayout implements View.OnClickListener, ClickVerifyView.ClickCompleteListener {
    public final View loadingView;
    public final LoadingView refreshView;
    public final TextView countdownView;
    public final ClickVerifyView captchaView;
    public ClickListener listener;
    public final TextView tipView;

    /**
     * The timer counts 3 seconds and shows the seconds left, truncated, so a tick at 2990 ms shows
     * 2. When it finishes, the refresh button replaces the countdown.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String second = String.valueOf(millisUntilFinished / 1000);
            countdownView.setText(second);
        }

        @Override
        public void onFinish() {
            countdownView.setVisibility(GONE);
            refreshView.setVisibility(VISIBLE);
        }
    };

    public ClickVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // View
        View root = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId("m4399_ope_verify_click_layout"), this);
        loadingView = root.findViewById(ResUtils.getId("m4399_click_captcha_loading_view"));
        // These use the same id names as the slider layout, and onClick compares against the same
        // name.
        refreshView = root.findViewById(ResUtils.getId("m4399_seek_captcha_refresh_progress"));
        captchaView = root.findViewById(ResUtils.getId("m4399_click_captcha_view"));
        countdownView = root.findViewById(ResUtils.getId("m4399_seek_captcha_refresh_countdown"));
        tipView = root.findViewById(ResUtils.getId("m4399_click_captcha_bar"));
        captchaView.setListener(this);
        refreshView.setOnClickListener(this);

        CaptchaLoader.load("sdk_captcha_captcha", new ClickCaptchaCallback(this, root));
        // Opens in the loading state, with the captcha view hidden until it is shown elsewhere.
        resetView();
    }

    public void startRefresh() {
        refreshView.setEnabled(false);
        // The spin is only started when idle, and stopRequested is cleared so a pending stop is
        // undone.
        refreshView.stopRequested = false;
        if (!refreshView.animator.isRunning()) {
            refreshView.animator.start();
        }
    }

    public void stopRefresh() {
        refreshView.setEnabled(true);
        // Only asks for a stop; the spinner settles near 0 degrees before its animator is
        // cancelled.
        refreshView.stopRequested = true;
    }

    public void resetView() {
        loadingView.setVisibility(VISIBLE);
        captchaView.setVisibility(INVISIBLE);
        tipView.setText("");
        tipView.setBackgroundResource(ResUtils.getDrawableId("m4399_ope_click_catpcha_text_bar_bg"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId("m4399_seek_captcha_refresh_progress")) {
            if (listener != null) {
                ClickVerifyController controller = (ClickVerifyController) listener;
                // The spinner starts and the old captcha is hidden before the new fetch, and only
                // then is the controller marked as refreshing.
                controller.layout.startRefresh();
                controller.layout.resetView();
                controller.provider.fetch(controller.callback);
                controller.refreshing = true;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The countdown is cancelled so its callbacks stop touching views that are no longer
        // attached.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
    }

}
