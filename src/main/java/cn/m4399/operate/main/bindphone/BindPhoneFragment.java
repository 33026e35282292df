/*
 * Hosts the phone-binding web page and registers itself as the "bindPhoneCallback" bridge. The
 * page calls onResult to record a code and close, or calls result to record one and stay open.
 * onDestroy turns the last recorded code into a Result for LoginBindPhone.bindResultCallback.
 */
package cn.m4399.operate.main.bindphone;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.ErrorHandler;

import cn.m4399.operate.account.LoginBindPhone;

import ui.HtmlFragment;

import java.util.Objects;

import core.SdkCore;
import util.ResUtils;
import util.Result;

/** The fragment for binding phone. */
public class BindPhoneFragment extends HtmlFragment {
  /**
   * -2 counts as not bound, so a fragment destroyed without any report fails unless binding is
   * mandatory.
   */
  public int resultCode = -2;

  public BindPhoneFragment() {
    ResUtils.getString(ResUtils.getResId("m4399_ope_bind_phone_cancel_bind"));
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Registers the fragment itself, which exposes both annotated methods to the page before
    // super.onViewCreated runs.
    web.webView.addJavascriptInterface(this, "bindPhoneCallback");
    setStage(1);
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    Objects.requireNonNull(SdkCore.instance);
    // Codes 1 or 2, or a set mustBindPhone flag, report Result(0, true, ""). For example, code -2
    // with mustBindPhone false disables ErrorHandler and reports Result(1, false, "").
    if (resultCode == 1 || resultCode == 2 || LoginBindPhone.mustBindPhone) {
      LoginBindPhone.bindResultCallback.onResult(new Result<>(0, true, ""));
    } else {
      ErrorHandler.setEnabled(false);
      LoginBindPhone.bindResultCallback.onResult(new Result<>(1, false, ""));
    }
    super.onDestroy();
  }

  @JavascriptInterface
  @Keep
  public void onResult(int code, String message) {
    resultCode = code;
    close();
  }

  @JavascriptInterface
  @Keep
  public void result(int code, String message) {
    // Records the code without closing; the value matters only when onDestroy runs.
    resultCode = code;
  }
}
