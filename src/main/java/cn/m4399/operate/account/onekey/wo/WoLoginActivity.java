/*
 * Shows the one-key login screen for a carrier-verified phone. onCreate takes the masked phone
 * number and access code from intent extras and the layout config and callback from the SDK
 * session. It builds the views from that config, then attaches the activity hook. A login click
 * goes through onLoginClick, which ignores repeats within 500 ms, shows a loading spinner and
 * passes a result to onLoginResult. onLoginResult restores the button, reports to the callback and
 * decides whether to finish or stay.
 */
package cn.m4399.operate.account.onekey.wo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import common.AlertDialogs;
import common.ExtendViews;
import common.LoginConfig;

import base.DialogOptions;

import onekey.LogoProvider;
import onekey.SdkHolder;

import ui.MessageDialog;

import unicom.BackClickListener;
import unicom.LoginClickListener;
import unicom.LoginComponents;
import unicom.OtherWayClickListener;
import unicom.PrivacyTextBuilder;

import util.Callback;
import util.Result;
import util.ResUtils;

public class WoLoginActivity extends FragmentActivity {

    /**
     * Falls back to a default string resource when the extra is missing or empty.
     */
    public String desensitisedPhoneNo;
    /**
     * Returned to the callback only for code 0; it stays null if the intent lacks the extra.
     */
    public String desensitisedAccessCode;
    public LoginConfig loginConfig;
    /**
     * When null, results show a toast instead of being delivered.
     */
    public Callback<String> loginCallback;

    public static final String KEY_DESENSITISED_PHONE_NO =
            "WoLoginActivity.KEY_DESENSITISED_PHONE_NO";
    public static final String KEY_DESENSITISED_ACCESS_CODE =
            "WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the desensitised phone no launched by intent.
        final Intent intent = getIntent();
        if (intent != null) {
            desensitisedPhoneNo = intent.getStringExtra(KEY_DESENSITISED_PHONE_NO);
            desensitisedAccessCode = intent.getStringExtra(KEY_DESENSITISED_ACCESS_CODE);
        }
        if (TextUtils.isEmpty(desensitisedPhoneNo)) {
            desensitisedPhoneNo = getString(
                    ResUtils.getStringId("ct_account_label_desensitise_phone_no_default"));
        }

        SdkHolder holder = SdkHolder.Holder.INSTANCE;
        // The session's components must be LoginComponents, or this cast throws.
        LoginComponents components = (LoginComponents) holder.session.components;
        this.loginConfig = components.config;
        this.loginCallback = components.callback;

        // Initialize views.
        setContentView(loginConfig.layoutId);

        // Bind click listeners.
        bindClickListener(ResUtils.getViewId("ct_account_nav_return"),
                new BackClickListener(this));
        bindClickListener(ResUtils.getViewId("ct_account_other_login_way"),
                new OtherWayClickListener(this));

        // Set logo icon
        ImageView logo = findViewById(ResUtils.getViewId("ct_account_app_logo"));
        // A logo set by the layout is kept; only an empty ImageView gets the default icon.
        if (logo.getDrawable() == null) {
            logo.setImageResource(LogoProvider.instance().getResId());
        }

        // Set desensitised phone.
        TextView insensitivePhoneView =
                findViewById(ResUtils.getViewId("ct_account_insensitive_phone"));
        insensitivePhoneView.setText(desensitisedPhoneNo);

        // Set brand icon
        TextView brandLabel = findViewById(ResUtils.getViewId("ct_account_brand_view"));
        brandLabel.setText(ResUtils.getStringId("unicom_label_service_provider"));
        Drawable brandLogo = getResources()
                .getDrawable(ResUtils.getDrawableId("unicom_account_brand_logo"));
        brandLabel.setCompoundDrawablesWithIntrinsicBounds(brandLogo, null,
                null, null);

        // Set login button listener.
        bindClickListener(ResUtils.getViewId("ct_account_login_btn"),
                new LoginClickListener(this));

        // Set highlighted privacy.
        TextView privacyTV = findViewById(ResUtils.getViewId("ct_auth_privacy_text"));
        privacyTV.setText(new PrivacyTextBuilder(this).build(loginConfig));
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops tapped privacy links from showing a coloured background.
        privacyTV.setHighlightColor(getResources().getColor(android.R.color.transparent));

        // Set extended views.
        ViewGroup containerView = findViewById(
                ResUtils.getViewId("ct_account_extend_view_container"));
        ExtendViews.bind(containerView, loginConfig.otherWays);

        // Whether privacy is checked?
        CheckBox privacyCheckbox =
                findViewById(ResUtils.getViewId("ct_auth_privacy_checkbox"));
        // The checkbox starts in the configured state.
        privacyCheckbox.setChecked(loginConfig.defaultChecked);

        // Hook activity, intercept callbacks.
        holder.activityHook.attach(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Code 80200 is excluded from the stay rule in onLoginResult, so finish is called there as
        // well.
        onLoginResult(new Result<Void>(80200, false,
                ResUtils.getStringId("unicom_message_80200")));
    }

    @Override
    public void finish() {
        super.finish();

        // Always remove animation of screen.
        overridePendingTransition(0, 0);
    }

    /**
     * The view must exist in the current layout, as findViewById's result is used directly.
     */
    public final void bindClickListener(int viewId, View.OnClickListener listener) {
        View v = findViewById(viewId);
        v.setClickable(true);
        v.setFocusable(true);
        v.setOnClickListener(listener);
    }

    /**
     * Starts at 0, so the first click always passes the debounce.
     */
    public long lastClickTime;

    public static void onLoginClick(WoLoginActivity activity) {
        // Avoid user's quickly repeated clicks.
        long currentTime = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1400 ms, so the second is ignored (400 is not over 500);
        // a click at 1600 ms is accepted, because only accepted clicks update lastClickTime.
        if (currentTime - activity.lastClickTime > 500) {
            activity.lastClickTime = currentTime;

            activity.findViewById(
                    ResUtils.getViewId("ct_account_login_btn")).setEnabled(false);
            activity.findViewById(
                    ResUtils.getViewId("ct_account_login_text")).setVisibility(View.GONE);
            ImageView loadingView = activity.findViewById(
                    ResUtils.getViewId("ct_account_login_loading"));
            loadingView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity,
                    ResUtils.getAnimId("ct_account_rotate_anim_iv"));
            loadingView.startAnimation(animation);

            // Passes IN_PROGRESS through onLoginResult, which restores the button and stops the
            // spinner again.
            activity.onLoginResult(Result.IN_PROGRESS);
        }
    }

    public final void onLoginResult(Result<Void> result) {
        findViewById(ResUtils.getViewId("ct_account_login_btn")).setEnabled(true);
        findViewById(ResUtils.getViewId("ct_account_login_text")).setVisibility(View.VISIBLE);

        ImageView loadingView = findViewById(ResUtils.getViewId("ct_account_login_loading"));
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        // Code 0 reports success with the masked access code; any other code reports failure with
        // the result's message and empty data.
        int code = result.code;
        if (loginCallback == null) {
            Toast.makeText(this,
                    ResUtils.getStringId("m4399_login_error_no_login_listener"),
                    Toast.LENGTH_SHORT).show();
        } else if (code == 0) {
            loginCallback.onResult(new Result<>(code, true, "success", desensitisedAccessCode));
        } else {
            loginCallback.onResult(new Result<>(code, false, result.message, ""));
        }

        // On other failures, stay here while another way to login is offered.
        if (code != 0 && code != 80201 && code != 80200) {
            // Example: code 80201 finishes at once; another failure code with a non-empty
            // otherWays array stays; with no otherWays but a visible other-way button it stays;
            // otherwise it finishes.
            boolean hasExtendViews = loginConfig.otherWays != null &&
                    loginConfig.otherWays.length > 0;
            if (hasExtendViews) {
                return;
            }
            View otherWayButton = findViewById(ResUtils.getViewId("ct_account_other_login_way"));
            if (otherWayButton != null && otherWayButton.getVisibility() == View.VISIBLE) {
                return;
            }
        }

        finish();
    }

    public static void showAlertDialog(WoLoginActivity activity, AlertDialogs.Info info) {
        // Title and message come from the info; the dialog is shown with icon id 0.
        String title = info.getTitle();
        DialogOptions.Builder options = new DialogOptions.Builder();
        options.message = info.getMessage();
        new MessageDialog(activity, title, 0, options).show();
    }
}
