/*
 * Opens one verification step per call and reports its outcome as an int code plus a localized
 * message to an AuthCallback. createStep picks the step from the StepInfo type: a phone step shows
 * a PhoneAuthDialog web page, and an ID-card step launches BindIdCardFragment. Each step instance
 * has a running flag so that a second start during an open step is ignored. The dialog's dismiss
 * clears the flag for the phone step. The fragment's result callback clears it for the ID-card
 * step.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;

import c.AuthCallback;
import config.ConfigHolder;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import core.SdkCore;
import util.Callback;
import util.Logger;
import util.ResUtils;
import util.Result;
import base.DialogOptions;

public class AuthStep {
  /**
   * Only "phone" and "idcard" produce a step; any other type returns null, so callers must check.
   * Each call builds a new instance, so the running flag is never shared between steps.
   */
  public static Step createStep(AuthFlow.StepInfo info) {
    Step step = null;
    switch (info.type) {
      case "phone":
        step = new PhoneStep();
        break;
      case "idcard":
        step = new IdCardStep();
        break;
    }
    return step;
  }

  public interface Step {
    /**
     * 开启当前步骤。
     *
     * @param activity 当前激活的 activity。
     */
    void start(Activity activity, String url, AuthCallback callback);
  }

  public static class PhoneStep implements Step {
    /**
     * Public because PhoneAuthDialog.dismiss resets it to false once the dialog closes.
     */
    public boolean running = false;

    @Override
    public void start(Activity activity, String url, AuthCallback callback) {
      // A repeated start while the dialog is open returns here without showing a second dialog or
      // calling the callback.
      if (running) {
        Logger.warn("///===///=== StIdCard already start, ignore this time...");
        return;
      }
      running = true;

      // Passes this step so the dialog can clear running on dismiss; 2 goes to the dialog's
      // minWidth parameter.
      PhoneAuthDialog dialog =
          new PhoneAuthDialog(
              this, activity, url, 2, new DialogOptions.Defaults(), callback);
      dialog.show();
    }
  }

  public static class IdCardStep implements Step {
    public boolean running = false;

    @Override
    public void start(Activity activity, String url, AuthCallback callback) {
      // A user whose validateState is already 1 gets the passed result at once. No UI opens and
      // running is not touched.
      if (SdkCore.instance.getUser().validateState == 1) {
        callback.onResult(
            AuthenticateAction.PASSED,
            ResUtils.getString(ResUtils.getResId("m4399_ope_auth_logic_passed")));
        return;
      }

      if (running) {
        Logger.warn("///===///=== StIdCard already start, ignore this time...");
        return;
      }
      running = true;

      BindIdCardFragment.launch(
          activity,
          true,
          ConfigHolder.get().config.getOrientation(),
          ResUtils.getString(ResUtils.getResId("m4399_ope_auth_real_name_title")),
          url,
          new Callback<Void>() {

            // Starts at 51 and is only reassigned in the success branch below.
            private int resultCode = 51;

            @Override
            public void onResult(Result<Void> result) {
              Logger.debug("///===/// Authentication after real name: %s", result);
              if (result.success) {
                // 从用户获取刷新之后的认证信息
                int state = SdkCore.instance.getUser().validateState;
                Logger.debug("***///=== map real name state: %d", state);
                String message = "";
                // Maps the refreshed state to a code: 1 gives PASSED, 0 gives 51 and 2 gives 57,
                // both with the rejected message. Any other value, such as 3 or -1, gives 54 with
                // the auditing message.
                switch (state) {
                  case 1:
                    resultCode = AuthenticateAction.PASSED;
                    message = "m4399_ope_auth_logic_passed";
                    break;
                  case 0:
                    resultCode = 51;
                    message = "m4399_ope_auth_logic_rejected";
                    break;
                  case 2:
                    resultCode = 57;
                    message = "m4399_ope_auth_logic_rejected";
                    break;
                  default:
                    resultCode = 54;
                    message = "m4399_ope_auth_logic_auditing";
                    break;
                }
                // 根据认证状态回调渠道。
                callback.onResult(
                    resultCode, ResUtils.getString(ResUtils.getResId(message)));
              } else if (!result.isValid()) {
                // User cancel the fragment
                callback.onResult(
                    55,
                    ResUtils.getString(ResUtils.getResId("m4399_ope_auth_logic_cancel")));
              } else {
                // A valid failure forwards the fragment's own code and message unchanged.
                callback.onResult(result.code, result.message);
              }

              // Reached after each of the three branches, so a later start can launch the fragment
              // again.
              running = false;
            }
          });

      // A static field, so the setting applies to the fragment class rather than to this one
      // launch. It is set only after launch has been called.
      BindIdCardFragment.navigationEnabled = false;
    }
  }
}
