/*
 * Passes the PhoneAuthDialog's stored resultState and resultMessage to its AuthCallback when the
 * dialog is dismissed.
 */
package cn.m4399.operate.main.authenticate;

import android.content.DialogInterface;

public class PhoneDismissListener implements DialogInterface.OnDismissListener {
  public final PhoneAuthDialog dialog;

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The parameter shadows the field, so this.dialog is needed to reach the PhoneAuthDialog.
    this.dialog.callback.onResult(this.dialog.resultState, this.dialog.resultMessage);
  }

  public PhoneDismissListener(PhoneAuthDialog dialog) {
    this.dialog = dialog;
  }
}
