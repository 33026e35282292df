/*
 * Exposes a bridge object that lets the user-center web page read SDK, game, device and account
 * data and trigger native screens, with each public method callable from JavaScript through the
 * WebView. Data getters build JSON text on the calling thread and return it directly. Action
 * methods parse any JSON argument first and then post their UI work to the activity with
 * runOnUiThread, because WebView bridge calls do not arrive on the main thread. Results flow back
 * to the page through the held AlWebView, by calling a named JS callback or a page function once a
 * dialog or screen finishes. The object shares static state with other code, such as the pending
 * action and the ID-card binding callback.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.AccountSwitcher;
import core.ActionRunnable;
import c.AuthCallback;
import config.ConfigHolder;
import core.PendingAction;
import core.ScreenRecordChecker;
import common.SpHelper;
import common.GameUnion;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.extension.person.CancelAccountHtmlDialog;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.main.authenticate.AuthenticateAction;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.component.webview.AlWebView;

import recorder.RecordContext;
import record.RecordLauncher;
import account.ErrorHandler;
import popup.FullscreenImageDialog;
import service.CustomerService;
import store.CounterStore;
import html.HtmlDialog;
import web.PasswordDialog;
import core.SdkCore;
import state.RuntimeState;
import util.ActivityChecker;
import util.AppContext;
import util.AppVersion;
import util.Callback;
import util.DeviceInfo;
import util.Logger;
import util.Navigator;
import util.OperateSettings;
import util.Result;
import util.ResUtils;
import ui.ConfirmDialog;
import ui.HtmlFragment;
import v.AppConstants;
import base.DialogOptions;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Kept by the annotation so that shrinking does not strip the public methods the page calls by
 * name.
 */
@Keep
public class UserCenterJsInterface {
    /**
     * Host activity; every UI action is posted to it, and several actions also check it with
     * ActivityChecker.isValid before navigating.
     */
    private final Activity activity;
    /**
     * Page view used to send results back: named callbacks in authenticate, page functions after
     * binding, and the current URL for image viewing.
     */
    private final AlWebView alWebView;
    /**
     * Dialog hosting the page; sdk() reads its window dimensions and hidePlaceholder() hides it.
     */
    private final Dialog dialog;
    /**
     * Echoed back to the page unchanged as the "cid" value of sdk().
     */
    private final String cid;
    /**
     * Notified with Result.DONE by hidePlaceholder() before the dialog is hidden.
     */
    private final Callback<Void> listener;

    /**
     * Stores the references only; nothing is validated here, so a null activity fails only later,
     * when a bridge method posts UI work.
     */
    public UserCenterJsInterface(Activity activity,
                          @NonNull AlWebView alWebView,
                          Dialog dialog,
                          String cid,
                          Callback<Void> listener) {
        this.activity = activity;
        this.alWebView = alWebView;
        this.dialog = dialog;
        this.cid = cid;
        this.listener = listener;
    }

    /* **********************************************
     * Interface.
     * ********************************************* */

    /**
     * If the value of namespace member is "game", window.opeApi contains this.
     *
     * @return Detail json: <code>
     *     {
     *         "union": "4399game",
     *         "key": "xxx",
     *         "pkgName": "com.example.fortested",
     *         "clientId": "12104024",
     *         "boxId": "380813",
     *         "forumId": "123546",
     *         "circleId": "0",
     *         "orientation": 0 / 1,
     *         "team": "0",
     *     }
     * </code>
     */
    @JavascriptInterface
    public String game() throws JSONException {
        // A null union in the session is sent as an empty string rather than failing the build.
        GameUnion union = RuntimeState.instance.session.union;
        final ConfigHolder holder = ConfigHolder.get();

        // JSONStringer writes the keys in this exact order; orientation is the number from
        // config.orientation(), and the other values are written as they are held in config.
        return new JSONStringer()
                .object()
                .key("union")
                .value(union == null ? "" : union.code)
                .key("key")
                .value(ConfigHolder.get().config.appKey)
                .key("pkgName")
                .value(AppContext.context.getPackageName())
                .key("clientId")
                .value(holder.config.game.clientId)
                .key("boxId")
                .value(holder.config.gameHub.boxId)
                .key("forumId")
                .value(holder.config.gameHub.forumsId)
                .key("circleId")
                .value(holder.config.gameHub.circleId)
                .key("orientation")
                .value(ConfigHolder.get().config.orientation())
                .key("team")
                .value(holder.config.game.team)
                .endObject()
                .toString();
    }

    /**
     * @return Detail json: <code>
     *     {
     *         "installed": true / false,
     *         "udid": "46464e8a8d17dnabcdefjisl",
     *         "versionName": "2.1.0",
     *         "versionCode": 210016
     *     }
     * </code>
     */
    @JavascriptInterface
    public String gameBox() throws JSONException {
        // The builder is left open after the "versionCode" key so that the value can be chosen
        // once the package lookup below is done.
        JSONStringer stringer = new JSONStringer()
                .object()
                .key("installed")
                .value(ActivityChecker.isInstalled())
                .key("udid")
                .value(SdkCore.instance.udid())
                .key("versionName")
                .value(AppVersion.name())
                .key("versionCode");
        // When packageInfo returns null (for example, when that package is absent), versionCode is
        // written as -1 instead.
        PackageInfo box = AppVersion.packageInfo("com.m4399.gamecenter");
        return stringer
                .value(box == null ? -1L : box.versionCode)
                .endObject()
                .toString();
    }

    /**
     * Tell SDK to kick user offline.
     *
     * @param data Json format, reason of kicking offline.
     */
    @JavascriptInterface
    public void kickOut(String data) throws JSONException {
        // Parsing on the bridge thread means malformed JSON throws JSONException back to the page
        // call before anything else runs; a missing "toast" becomes an empty string through
        // optString.
        JSONObject args = new JSONObject(data);
        ErrorHandler.handle(
                SdkCore.instance.currentActivity(),
                606,
                args.optString("toast"));
    }

    /**
     * Parses the page's JSON into a PendingAction.Data and publishes it through PendingAction's
     * static fields, so that code reading those fields later sees it.
     */
    @JavascriptInterface
    public void performAction(String json) throws JSONException {
        JSONObject args = new JSONObject(json);
        // parse() fills the action from the whole argument object; the fields it reads are defined
        // by PendingAction.Data.
        final PendingAction.Data action = new PendingAction.Data();
        action.parse(args);

        // Store the action as pending, then run it on the UI thread.
        PendingAction.data = action;
        // The flag is raised even when the activity is no longer valid, so the action stays
        // pending for whoever checks PendingAction later.
        PendingAction.pending = true;
        // The runnable is posted only while the activity is still usable; otherwise nothing runs
        // now.
        if (ActivityChecker.isValid(activity)) {
            activity.runOnUiThread(new ActionRunnable(activity));
        }
    }

    /**
     * Info of SDK.
     *
     * @return JSON detail: <code>
     *     {
     *         "cid": 12010406,
     *         "versionName": "1.0.6",
     *         "versionCode": 10006,
     *         "ua": "xxx SdkVersion/1.0.6 Model/xiaomi-4c Family/.9 API/19 64-bit Network/wifi",
     *         "width": 591,
     *         "height": 335,
     *         "mainWidth": 575,
     *         "closeWidth": 16,
     *         "closeHeight": 48
     *     }
     * </code>
     */
    @JavascriptInterface
    public String sdk() throws JSONException {
        // Orientation decides the close-button size: landscape uses 64dp by 20dp, and portrait
        // uses 16dp by 48dp.
        final boolean landscape = ConfigHolder.get().config.isLandscape();
        final int closeWidth = ResUtils.dpToPx(landscape ? 64 : 16);
        final int closeHeight = ResUtils.dpToPx(landscape ? 20 : 48);
        // The width-related keys are added only from API 23 upward; below that, the page receives
        // just the first six keys.
        final int apiLevel = Build.VERSION.SDK_INT;
        // "screenRecordSupport" is true only from API 21 upward, judged from DeviceInfo.sdkInt
        // rather than from Build directly.
        final JSONStringer stringer =
                new JSONStringer()
                        .object()
                        .key("device")
                        .value(SdkCore.instance.udid())
                        .key("versionName")
                        .value(AppVersion.displayName())
                        .key("versionCode")
                        .value(AppVersion.code())
                        .key("ua")
                        .value(OperateSettings.instance().userAgent)
                        .key("screenRecordSupport")
                        .value(DeviceInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP) // >=5.0.0
                        .key("cid")
                        .value(this.cid);
        // Each window dimension is doubled before the pixel-to-dp conversion. For example, a width
        // of 300 px and a closeWidth of 64 px give pxToDp(600) - pxToDp(128), and "closeWidth"
        // itself is pxToDp(128).
        if (apiLevel >= Build.VERSION_CODES.M /*(>=6.0.0)*/) {
            // Both "width" and "viceWidth" subtract the doubled close-button width, while "height"
            // and "mainWidth" do not; "mainWidth" comes from the window's "left" dimension.
            stringer.key("width")
                    .value(
                            ResUtils.pxToDp(
                                            WindowHelper.getDimension(
                                                            this.dialog.getWindow(),
                                                            "width")
                                                    * 2)
                                    - ResUtils.pxToDp(closeWidth * 2))
                    .key("height")
                    .value(
                            ResUtils.pxToDp(
                                    WindowHelper.getDimension(
                                                    this.dialog.getWindow(),
                                                    "height")
                                            * 2))
                    .key("mainWidth")
                    .value(
                            ResUtils.pxToDp(
                                    WindowHelper.getDimension(
                                                    this.dialog.getWindow(),
                                                    "left")
                                            * 2))
                    .key("viceWidth")
                    .value(
                            ResUtils.pxToDp(
                                            WindowHelper.getDimension(
                                                            this.dialog.getWindow(),
                                                            "viceWidth")
                                                    * 2)
                                    - ResUtils.pxToDp(closeWidth * 2))
                    .key("closeWidth")
                    .value(ResUtils.pxToDp(closeWidth * 2))
                    .key("closeHeight")
                    .value(ResUtils.pxToDp(closeHeight * 2));
        }
        // Closing the object here covers both branches, so the output is valid JSON whether or not
        // the size keys were added.
        return stringer.endObject().toString();
    }

    /**
     * Switches accounts from the page unless switching is blocked by the check below.
     */
    @JavascriptInterface
    public void switchAccount() {
        // Switching is refused when ActivityChecker.isInstalled() is true or the config marks the
        // account as not switchable; code 22 is then passed to ErrorHandler with a callback that
        // ignores its result.
        if (ActivityChecker.isInstalled() || !ConfigHolder.get().config.account.switchable) {
            ErrorHandler.handle(
                    this.activity,
                    22,
                    new Callback<UserModel>() {
                        @Override
                        public void onResult(Result<UserModel> result) {}
                    });
            return;
        }

        // Only the refused path runs synchronously; an allowed switch is posted to the UI thread
        // and started in SWITCH mode with false as the last flag.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        new AccountSwitcher()
                                .switchAccount(activity, AccountSwitcher.Mode.SWITCH, false);
                    }
                });
    }

    /**
     * Merges counter values sent by the page into the shared counter store under the current user,
     * then returns the stored counts.
     */
    @JavascriptInterface
    public String sync(String json) throws JSONException {
        // uid-key:value
        final CounterStore counter = SdkCore.instance.counters;
        // Every key of the page's object is taken as a counter name; getInt throws JSONException
        // for any value that cannot be read as an int, which stops the loop after the earlier keys
        // are already stored.
        final JSONObject refreshed = new JSONObject(json);
        final Iterator<String> keys = refreshed.keys();
        // The returned text is the counts' toString() with every "<uid>-" prefix of the current
        // user removed, so the page sees bare names; entries of other users keep their prefixes.
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are stored as "<uid>-<name>". For uid 123 and input {"coupon":2}, the entry
            // "123-coupon" is set to 2, replacing any earlier value.
            counter.counts.put(SdkCore.instance.currentUser().uid + "-" + key, refreshed.getInt(key));
            // The store is saved after each put, so a failure on a later key does not lose the
            // values already written.
            counter.save();
        }

        // The latest.
        return counter.counts.toString().replaceAll(SdkCore.instance.currentUser().uid + "-", "");
    }

    /**
     * @return Detail JSON: <code>
     *     {
     *         "uid": "xxxxxx",
     *         "accessToken": "xxxxxxx",
     *         "state": "xx",
     *         "avatar": "xx",
     *         "nick": "xx",
     *         "name": "xx",
     *         "server": "xx",
     *         "accountType": "4399",
     *         "vipLevel": "xx",
     *     }
     * </code>
     */
    @JavascriptInterface
    public String user() throws JSONException {
        // Reads the current user once; each field is written as held, with no defaults except for
        // the account type.
        final UserModel user = SdkCore.instance.currentUser();
        return new JSONStringer()
                .object()
                .key("uid")
                .value(user.uid)
                .key("accessToken")
                .value(user.accessToken)
                .key("state")
                .value(user.state)
                .key("avatar")
                .value(user.avatar)
                .key("nick")
                .value(user.nick)
                .key("name")
                .value(user.name)
                .key("server")
                .value(user.server)
                .key("accountType")
                .value(
                        SpHelper.getString(
                                "key_login_type", "4399"))
                .key("vipLevel")
                .value(user.level)
                .endObject()
                .toString();
    }

    /**
     * Opens the system Settings screen from the host activity.
     */
    @JavascriptInterface
    public void actionSettings() {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
    }

    /**
     * Runs authentication natively and reports the outcome to the page function named by
     * callbackName.
     */
    @JavascriptInterface
    public void authenticate(final String callbackName) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        new AuthenticateAction()
                                .authenticate(
                                        activity,
                                        new AuthCallback() {
                                            @Override
                                            public void onResult(
                                                    int result, @Nullable String state) {
                                                // Passes the integer result and the possibly null
                                                // state straight through to the page callback.
                                                alWebView.callJsCallback(
                                                        callbackName, result, state);
                                            }
                                        });
                    }
                });
    }

    /**
     * Show navigation and fullscreen.
     *
     * @param title Title of navigation bar
     * @param url Html url of fullscreen page.
     */
    @JavascriptInterface
    public void bindIdCardClick(String title, String url) {
        // All work, including building the intent, happens on the UI thread.
        activity.runOnUiThread(
                () -> {
                    // The callback is static on the fragment class, so it is set before the screen
                    // starts and tells this page to refresh its settings layout; a later call
                    // replaces it.
                    NewBindIdCardFragment.callback =
                            new Callback<Void>() {
                                @Override
                                public void onResult(Result<Void> result) {
                                    alWebView.callJsFunction(
                                            "opeApi.personalSettingLayoutRefresh");
                                }
                            };
                    Bundle args = new Bundle();
                    args.putString(HtmlFragment.KEY_FRAGMENT_TITLE, title);
                    args.putInt(HtmlFragment.KEY_NAVIGATION, 0);
                    args.putString(HtmlFragment.KEY_ENTRY_URL, url);
                    // The screen uses the style looked up by that name as its activity theme.
                    int theme = ResUtils.getStyleId("m4399.Operate.ViceDialog.Theme");
                    Intent intent = new Intent(activity, OperateActivity.class);
                    intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, NewBindIdCardFragment.class.getName());
                    intent.putExtra(AppConstants.KEY_ACTIVITY_THEME, theme);
                    // The arguments are attached and the screen launched only while the activity
                    // is valid; otherwise the callback stays set but nothing opens.
                    if (ActivityChecker.isValid(activity)) {
                        intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
                        Navigator.start(activity, intent);
                    }
                });
    }

    /**
     * Show Alert, {@link BindPhoneConfirmDialog}.
     *
     * @param params Detail JSON: <code>
     *     {
     *         title: xxx,
     *         btn_x: xxx,
     *         content: xxx,
     *         buttons: [
     *             {name: "", url: [{value: "", type: 0}]}
     *         ]
     *     }
     * </code>
     */
    @JavascriptInterface
    public void bindPhone(String params) throws JSONException {
        // Parsed before posting, so invalid JSON throws to the page call and no dialog is shown.
        final JSONObject args = new JSONObject(params);
        activity.runOnUiThread(
                () -> {
                    String title = args.optString("title");
                    // The close button counts as enabled only when "btn_x" is a JSON object; a
                    // string or other value leaves the dialog not cancelable.
                    boolean cancelable = args.optJSONObject("btn_x") != null;
                    String content = args.optString("content");

                    String btnText = "";
                    String startUrl = "";
                    // Only the first button and its first URL entry are read; any missing level
                    // leaves the button text and start URL as empty strings.
                    JSONArray bindPhoneButtons = args.optJSONArray("buttons");
                    if (bindPhoneButtons != null) {
                        JSONObject btnInfo = bindPhoneButtons.optJSONObject(0);
                        if (btnInfo != null) {
                            btnText = btnInfo.optString("name");
                            JSONArray url = btnInfo.optJSONArray("url");
                            JSONObject firstUrl = (url != null) ? url.optJSONObject(0) : null;
                            startUrl = (firstUrl != null) ? firstUrl.optString("value") : "";
                        }
                    }
                    // Show ConfirmDialog for binding phone.
                    new BindPhoneConfirmDialog(
                                    activity,
                                    title,
                                    content,
                                    btnText,
                                    startUrl,
                                    cancelable,
                                    new Callback<Void>() {
                                        @Override
                                        public void onResult(Result<Void> result) {
                                            // On success, the page runs a script that calls
                                            // onBindPhoneSuccess inside the frame named
                                            // couponIframe.
                                            alWebView.webView.loadUrl(
                                                    "javascript:window.frames['couponIframe'].frameElement.contentWindow.opeApi.onBindPhoneSuccess()");
                                        }
                                    })
                            .show();
                });
    }

    /**
     * @param url Html url of fullscreen page.
     */
    @JavascriptInterface
    public void bindPhoneClick(String url, String title, boolean willReauthenticate) {
        // Opens the phone-binding dialog and decides on dismissal whether the page should refresh.
        activity.runOnUiThread(
                () -> {
                    final BindPhoneDialog dialog =
                            new BindPhoneDialog(activity, title, url, willReauthenticate);
                    dialog.setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dismissed) {
                                    int resultCode = dialog.resultCode;
                                    // The settings layout is refreshed only for result codes 1 and
                                    // 2; any other code, such as closing without a result, leaves
                                    // the page as it is.
                                    if (resultCode == 1 || resultCode == 2) {
                                        alWebView.callJsFunction("opeApi.personalSettingLayoutRefresh");
                                    }
                                }
                            });
                    dialog.show();
                });
    }

    /**
     * full-screen to cancel account by html.
     *
     * @param url Html url of fullscreen page.
     * @param title Title of full-screen.
     */
    @JavascriptInterface
    public void cancelAccountClick(String url, String title, boolean willReauthenticate) {
        // Shows the account-cancellation page in a dialog, passing the reauthentication flag
        // through unchanged.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        new CancelAccountHtmlDialog(
                                        activity, title, url, willReauthenticate)
                                .show();
                    }
                });
    }

    /**
     * full-screen to change password by html.
     *
     * @param url Html url of fullscreen page.
     * @param title Title of full-screen.
     */
    @JavascriptInterface
    public void changePasswordClick(String url, String title, boolean willReauthenticate) {
        // Shows the password-change page in a dialog, passing the page's title, URL and
        // reauthentication flag unchanged.
        activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PasswordDialog(activity, title, url, willReauthenticate).show();
                    }
                });
    }

    /**
     * Close current window in window stack
     */
    @JavascriptInterface
    public void closeNewWindow() {
        // Closes the current window through WindowHelper for the page's new-window flow.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowHelper.closeCurrent(activity);
            }
        });
    }

    @JavascriptInterface
    public void closePersonalCenterWindow() {

    }

    /**
     * Basic information of device.
     *
     * @return Detail json: <code>
     *     {
     *         "model": "xiaomi",
     *         "version": "4.3",
     *         "api": "xx",
     *         "network": "wifi",   wap, none
     *     }</code>
     */
    @JavascriptInterface
    public String device() throws JSONException {
        // Network is whatever DeviceInfo.network() reports; model and API level come from Build at
        // call time.
        return new JSONStringer()
                .object()
                .key("model")
                .value(Build.MODEL)
                .key("version")
                .value(DeviceInfo.osVersion)
                .key("api")
                .value(Build.VERSION.SDK_INT)
                .key("network")
                .value(DeviceInfo.network())
                .endObject()
                .toString();
    }

    /**
     * Called by the page once it is ready: the listener hears Result.DONE first, and then the
     * dialog view is set to GONE.
     */
    @JavascriptInterface
    public void hidePlaceholder() {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(Result.DONE);
                        WindowHelper.setVisibility(dialog, View.GONE);
                    }
                });
    }

    /**
     * Hides the window through WindowHelper on the UI thread.
     */
    @JavascriptInterface
    public void hideWindow() {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        WindowHelper.hide(activity);
                    }
                });
    }

    /**
     * Writes the page's message and type to the SDK logger as "message, type".
     */
    @JavascriptInterface
    public void log(String message, String type) {
        Logger.print("%s, %s", message, type);
    }

    /**
     * Asks for confirmation before logging out; only the positive button has any effect beyond
     * closing the dialog.
     */
    @JavascriptInterface
    public void logoutClick() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogOptions.Builder options = new DialogOptions.Builder();
                options.positiveText = ResUtils.getStringId("m4399_ope_uc_action_logout");
                // Logout runs first with true, then the confirm dialog is dismissed, and then the
                // window is hidden, so the page closes only after logout has started.
                options.positiveListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ErrorHandler.logout(true);
                                dialog.dismiss();
                                WindowHelper.hide(activity);
                            }
                        };
                options.message = ResUtils.getStringId("m4399_ope_uc_logout_warning_msg");
                options.negativeText = ResUtils.getStringId("m4399_action_cancel");
                options.negativeListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        };
                new ConfirmDialog(activity, options).show();
            }
        });
    }

    /**
     * Shows one image in full screen.
     */
    @JavascriptInterface
    public void openFullscreenImg(@NonNull final String url) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The current page URL is passed along with the image URL.
                        new FullscreenImageDialog(activity, alWebView.getUrl(), url).show();
                    }
                });
    }

    /**
     * Opens the video URL in a full-screen video fragment hosted by OperateActivity.
     */
    @JavascriptInterface
    public void openFullscreenVideo(@NonNull final String url) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        Intent intent = new Intent(activity, OperateActivity.class);
                        intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, VideoFragment.class.getName());
                        args.putString(VideoFragment.KEY_VIDEO_URL, url);
                        // Launches only while the activity is valid; otherwise the call does
                        // nothing.
                        if (ActivityChecker.isValid(activity)) {
                            intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
                            Navigator.start(activity, intent);
                        }
                    }
                });
    }

    /**
     * Open url windows in WebView.
     *
     * @param data Json detail: <code>
     *     {
     *          "title": "使用帮助",
     *          "url": "xxx",
     *          "showNavigationBar": true / false,
     *          "closeVisibility": true / false
     *     }
     * </code>
     */
    @JavascriptInterface
    public void openNewWindow(String data) throws JSONException {
        // Parsed before posting, so invalid JSON throws and no window changes.
        final JSONObject args = new JSONObject(data);
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String title = args.optString("title");
                        String url = args.optString("url");
                        // Missing flags read as false through optBoolean, which gives the plain
                        // dialog variant.
                        boolean showNavigationBar = args.optBoolean("showNavigationBar");
                        boolean closeVisibility = args.optBoolean("closeVisibility");

                        // The current window is closed before the new one opens, so the new page
                        // replaces it rather than stacking on it.
                        WindowHelper.closeCurrent(activity);
                        HtmlDialog dialog;
                        // With the navigation bar on, the title goes into the dialog options;
                        // without it, the title is not used.
                        if (showNavigationBar) {
                            DialogOptions.Builder options = new DialogOptions.Builder();
                            options.title = title;
                            dialog =
                                    new HtmlDialog(activity,
                                            url,
                                            options,
                                            closeVisibility);
                        } else {
                            dialog = new HtmlDialog(activity, url,
                                    closeVisibility);
                        }
                        dialog.show();
                    }
                });
    }

    /**
     * Starts screen recording only when the recording directory already has permission.
     */
    @JavascriptInterface
    public void screenRecordAct() {
        activity.runOnUiThread(
                () -> {
                    RecordContext recorder = RecordContext.instance;
                    ScreenRecordChecker checker = new ScreenRecordChecker();
                    String dir = recorder.storage.dir();
                    Result<?> result;
                    // Permission is checked against the recorder's storage directory.
                    if (checker.isGranted(dir)) {
                        result = Result.DONE;
                    } else {
                        // Ask again on the main thread; recording is not started now.
                        new Handler(Looper.getMainLooper())
                                .post(new ScreenRecordChecker.Task(checker, activity, dir));
                        result = Result.FAILED;
                    }
                    // Only the DONE branch reaches here with success set, so a denied check never
                    // starts the recorder in this call.
                    if (result.success) {
                        RecordLauncher.start(activity);
                    }
                });
    }

    /**
     * Open the service page.
     *
     * @param data Json with "serviceUrl" and "config".
     */
    @JavascriptInterface
    public void serviceClick(String data) throws JSONException {
        // Parsed before posting; a missing "config" object reaches CustomerService as null through
        // optJSONObject, and a missing URL as an empty string.
        final JSONObject args = new JSONObject(data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens customer service with the URL and config from the page.
                new CustomerService().open(activity,
                        args.optString("serviceUrl"),
                        args.optJSONObject("config"));
            }
        });
    }
}
