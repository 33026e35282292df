/*
 * Shows a web dialog where the page reports a phone-binding result through a JavaScript bridge
 * named "bindPhoneCallback". The bridge stores a result state and message and then dismisses the
 * dialog. Dismissal clears the owning step's running flag, and PhoneDismissListener forwards the
 * stored state and message to the callback. If the dialog closes before the page reports anything,
 * the callback receives 55 and an empty message.
 */
package cn.m4399.operate.main.authenticate;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import c.AuthCallback;
import html.HtmlDialog;
import core.SdkCore;
import util.Logger;
import base.DialogOptions;

/** 绑定手机的网页对话框。 */
public class PhoneAuthDialog extends HtmlDialog {
  public final AuthStep.PhoneStep owner;
  public final AuthCallback callback;
  /**
   * Stays 55 unless the page reports code 2; any other reported code leaves it as it was.
   */
  public int resultState = 55;
  public String resultMessage = "";

  public PhoneAuthDialog(
      AuthStep.PhoneStep owner,
      Activity host,
      String url,
      int minWidth,
      DialogOptions.Defaults options,
      AuthCallback callback) {
    super(host, url, minWidth, options);
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Runs after super.dismiss so the step can be started again once this dialog is gone.
    owner.running = false;
  }

  @Override
  public void initWebView() {
    super.initWebView();
    webView.webView.addJavascriptInterface(new JsInterface(), "bindPhoneCallback");
    // Registered with the bridge, so any dismissal, whether or not it comes from JsInterface,
    // delivers the result.
    setOnDismissListener(new PhoneDismissListener(this));
  }

  @Keep
  public class JsInterface {

    @JavascriptInterface
    public void onResult(int resultCode, String message) {
      Logger.debug("///=== Authentication after phone: %d, %s", resultCode, message);

      // Code 0 matches no case, so resultState keeps its prior value, the page's message is
      // stored, and the dialog still closes.
      switch (resultCode) {
        case 1:
          // 结果码 1 不关闭对话框
          return;
        case 2:
          resultState = AuthenticateAction.PASSED;
          // Updates the shared SDK user in memory so later checks see the phone as bound.
          SdkCore.instance.getUser().phoneBound = 2;
          break;
        case -2:
          // 取消
          resultState = 55;
          break;
      }

      resultMessage = message;
      dismiss();
    }
  }
}
