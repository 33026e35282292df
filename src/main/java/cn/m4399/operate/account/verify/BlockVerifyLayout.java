/*
 * Inflates the slider captcha layout, links the seek bar to the piece container and starts loading
 * a captcha with a BlockCaptchaCallback. The bar's range is the container width minus a twelfth,
 * and the piece's minimum offset is that twelfth. showLoading hides the piece and locks the bar.
 * resetCaptcha moves the bar back to startProgress and animates the piece back to 0. startRefresh
 * and stopRefresh run the spinner, and a refresh tap goes to the listener, which is cast to
 * BlockVerifyController.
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

public class BlockVerifyLayout extends RelativeLayout implements View.OnClickListener, BlockSeekBar.SeekListener {
    public final BlockSeekBar seekBar;
    public final BlockContainer blockContainer;
    public final LoadingView refreshView;
    public final TextView countdownView;
    public final View loadingView;

    public final int startProgress;
    public BlockVerifyLayout.RefreshListener listener;

    /**
     * The timer counts 3 seconds and shows the seconds left on each tick. Division truncates, so a
     * tick at 2990 ms shows 2. When it finishes, the countdown text is swapped for the refresh
     * button.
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

    public BlockVerifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // View
        View root = LayoutInflater.from(getContext()).inflate(ResUtils.getLayoutId("m4399_ope_verify_block_layout"), this);
        seekBar = root.findViewById(ResUtils.getId("m4399_seek_captcha_bar"));
        blockContainer = root.findViewById(ResUtils.getId("m4399_seek_captcha_view"));
        loadingView = root.findViewById(ResUtils.getId("m4399_seek_captcha_loading_view"));
        refreshView = root.findViewById(ResUtils.getId("m4399_seek_captcha_refresh_progress"));
        countdownView = root.findViewById(ResUtils.getId("m4399_seek_captcha_refresh_countdown"));
        refreshView.setOnClickListener(this);

        CaptchaLoader.load("sdk_captcha_captcha", new BlockCaptchaCallback(this, root));

        // getW is read from the XML attribute, so it is known before layout. Example: a width of
        // 600 gives extraPadding 50 and startProgress 30.
        int extraPadding = blockContainer.getW() / 12; // 除去阴影和凹槽(l,r)
        blockContainer.minOffset = extraPadding;
        startProgress = extraPadding - 20; // 滑动条起始位置

        // With a width of 600, max is 550, the range of piece offsets the bar can reach.
        seekBar.setMax(blockContainer.getW() - extraPadding);
        seekBar.setProgress(startProgress);
        seekBar.setListener(this);
    }

    public void showLoading() {
        // 显示等待，隐藏内容
        loadingView.setVisibility(VISIBLE);
        blockContainer.setVisibility(INVISIBLE);

        // A running reset animation is cancelled first so it cannot overwrite the progress of 0.
        seekBar.animator.cancel();
        seekBar.setProgress(0);
        seekBar.setTouchable(false);
    }

    public void resetCaptcha(boolean withAnim) {
        // 恢复起始，进度条动画
        if (!withAnim) {
            seekBar.animator.cancel();
            seekBar.setProgress(startProgress);
        } else {

            seekBar.animator.cancel();
            // The thumb is animated from where it is now back to startProgress.
            seekBar.animator.setIntValues(seekBar.progressX, startProgress);
            seekBar.animator.start();
        }
        // 验证块恢复起始位置
        BlockContainer.ResetCallback callback = new BlockContainer.ResetCallback() {
        };
        // Old listeners are removed before cancel, so the cancel does not fire a previous
        // ResetEndListener, and repeated resets do not stack end listeners.
        blockContainer.animator.removeAllListeners();
        blockContainer.animator.cancel();
        blockContainer.animator.addListener(new ResetEndListener(blockContainer, callback));
        blockContainer.animator.setIntValues(blockContainer.offset, 0);
        blockContainer.animator.start();
    }

    public void startRefresh() {
        refreshView.setEnabled(false);
        refreshView.stopRequested = false;
        // The animator is only started when idle, so repeated calls do not restart the spin, and
        // stopRequested is cleared so any pending stop is undone.
        if (!refreshView.animator.isRunning()) {
            refreshView.animator.start();
        }
    }

    public void stopRefresh() {
        refreshView.setEnabled(true);
        // This only asks for a stop. LoadingView cancels its animator once the rotation comes near
        // 0.
        refreshView.stopRequested = true;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtils.getId("m4399_seek_captcha_refresh_progress")) {
            if (listener != null) {
                ((BlockVerifyController) listener).refresh(true);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Finalize the countdown hint playing.
        countDownTimer.cancel();
        super.onDetachedFromWindow();
    }

    public interface RefreshListener {
    }

}
