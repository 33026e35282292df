package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.net.Uri;

import util.Callback;

/** The human check that comes before a phone step: the verification page in a dialog. */
public class PhoneVerifier {
    public static final String CAPTCHA_URL = "https://m.4399api.com/openapi/captcha.html";

    public void verify(Activity activity, String phone, String abId, Callback<VerifyParams> callback) {
        // The phone is URL-encoded, so a leading + or spaces arrive as one query value.
        new SmVerifyDialog(activity, CAPTCHA_URL + "?phone=" + Uri.encode(phone), abId, callback).show();
    }
}
