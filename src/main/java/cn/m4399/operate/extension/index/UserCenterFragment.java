/*
 * Hosts the user-center web page in a WebView and exposes two JavaScript bridges to it:
 * personalCenter for user data and navigation, and screenRecord for launching the recorder plugin.
 * Once the view is created, the fragment registers both bridges, subscribes to the shared user
 * observable and loads page data only after each page finishes loading. User changes pushed
 * through the observable make the page refresh itself, and the subscription is dropped again in
 * onDestroy. Bridge methods are called from the WebView's background thread, so each one that
 * touches the UI posts its work to the activity's UI thread, and most first check that the
 * activity is still alive.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import config.ConfigHolder;
import common.GameBoxEntry;
import common.GameBoxLauncher;
import common.GameUnion;
import common.PluginInstaller;

import cn.m4399.operate.provider.OperateConfig;
import cn.m4399.operate.provider.UserModel;

import account.ErrorHandler;

import html.HtmlDialog;
import helper.UrlBuilder;

import platform.PageDataLoader;
import core.SdkCore;

import record.RecordLauncher;
import recorder.RecordContext;

import service.CustomerService;

import state.RuntimeState;

import util.ActivityChecker;
import util.BoxInfo;
import util.Callback;
import util.DeviceInfo;
import util.ResUtils;
import util.Result;

import web.AlWebViewClient;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用{@link WebView#addJavascriptInterface(Object, String)}
 * 将 {@link UserCenterJsInterface} 注入到名为 personalCenter 的 JavaScript 对象中
 * webview 中引用同名对象即对应互调
 *
 * <p> 使用 {@link WebView#addJavascriptInterface(Object, String)}
 * 再将 {@link ScreenRecordJsInterface} 注入到名为 screenRecord 的 JavaScript 对象中
 * webview 中引用同名对象即对应互调
 */

public class UserCenterFragment extends BaseCornerFragment implements Observer {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Removes this fragment from the user observable so later user changes no longer call update,
     * then restores the controller before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        SdkCore core = SdkCore.instance;
        core.userObservable.deleteObserver(this);
        // The argument is true here, whatever it controls inside the controller.
        core.controller.restore(true);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both bridges are added before any page content runs, so scripts can reach personalCenter
        // and screenRecord as soon as the page loads.
        alWebView.webView.addJavascriptInterface(new UserCenterJsInterface(), "personalCenter");
        alWebView.webView.addJavascriptInterface(new ScreenRecordJsInterface(), "screenRecord");

        // Pairs with deleteObserver in onDestroy; between the two calls, every user change reaches
        // update on this fragment.
        SdkCore.instance.userObservable.addObserver(this);

        // The client is replaced so that page data is requested only after the page has finished
        // loading, which means the load listener finds the page's scripts ready.
        alWebView.setWebViewClient(new AlWebViewClient(getActivity(), alWebView) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // 页面加载完成后再加载页面数据
                new PageDataLoader().load(new UserCenterLoadListener(UserCenterFragment.this));
            }
        });

        // Every touch on the native WebView container keeps the controller alive; returning false
        // leaves the event unconsumed, so the WebView still scrolls and clicks normally.
        findView(ResUtils.id("m4399_native_webview")).setOnTouchListener(
                (v, event) -> {
                    SdkCore.instance.controller.keepAlive();
                    return false;
                });
    }

    /**
     * Routes back to the index only while the activity is alive, and returns false on both paths.
     */
    @Override
    public boolean onBackPressed() {
        if (ActivityChecker.isAlive(getActivity())) {
            MainRouter.backToIndex(getActivity());
        }
        return false;
    }

    /**
     * Only a UserModel argument triggers a refresh; other notifications from the observable are
     * ignored.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (arg instanceof UserModel) {
            // ask the page to refresh the user.
            alWebView.webView.loadUrl("javascript:window.userRefresh();");
        }
    }

    @Keep
    public class ScreenRecordJsInterface {
        @JavascriptInterface
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean support() {
            // Compares the device SDK level read from DeviceInfo with Lollipop, so the page can
            // hide the record entry on older devices.
            return DeviceInfo.sdkInt >= Build.VERSION_CODES.LOLLIPOP;
        }

        /**
         * Starts recording only when the recorder plugin package is already installed. Otherwise
         * it queues the plugin install on the main looper and does not start recording on this
         * call, so the user has to tap again after installing.
         */
        @JavascriptInterface
        public void act() {
            Activity activity = getHostActivity();
            activity.runOnUiThread(
                    () -> {
                        RecordContext recorder = RecordContext.instance;
                        PluginInstaller installer = new PluginInstaller();
                        String pluginPackage = recorder.options.pluginPackage();
                        Result<?> result;
                        // The package name comes from the recorder options at the moment of the
                        // call, not from a cached value.
                        if (installer.isInstalled(pluginPackage)) {
                            result = Result.SUCCESS;
                        } else {
                            new Handler(Looper.getMainLooper()).post(
                                    new PluginInstaller.InstallTask(installer, activity, pluginPackage));
                            result = Result.FAILED;
                        }
                        if (result.success) {
                            RecordLauncher.start(activity);
                        }
                    });
        }
    }

    @Keep
    public class UserCenterJsInterface {
        @JavascriptInterface
        public void switchAccount() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            // If the game box is unavailable or the account config turns box switching off, the
            // request goes to ErrorHandler with code 22 and a callback that ignores the result;
            // otherwise the box opens on its switch-account target.
            if (ActivityChecker.isBoxUnavailable()
                    || !SdkCore.instance.settings.config.account.gameBoxSwitch) {
                ErrorHandler.handle(
                        getActivity(), 22, new Callback<UserModel>() {
                            @Override
                            public void onResult(Result<UserModel> result) {
                            }
                        }
                );
                return;
            }

            getActivity().runOnUiThread(
                    () -> (new GameBoxEntry()).open(getActivity(), GameBoxEntry.Target.SWITCH_ACCOUNT, false));
        }

        @JavascriptInterface
        public String device() {
            return SdkCore.instance.device();
        }

        @JavascriptInterface
        public String udId() {
            return SdkCore.instance.udid();
        }

        @JavascriptInterface
        public String gameKey() {
            return ConfigHolder.getInstance().config.gameKey;
        }

        /**
         * Returns an empty string rather than null when the session has no union, so the page
         * always receives a string.
         */
        @JavascriptInterface
        public String gameUnion() {
            GameUnion union = RuntimeState.instance.session.union;
            return union == null ? "" : union.code;
        }

        /**
         * Serialises six fields of the current user into a JSON string. If a put throws, the
         * fields added before the failure are still returned.
         */
        @JavascriptInterface
        public String user() {
            UserModel user = SdkCore.instance.currentUser();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", user.uid);
                jsonObject.put("accessToken", user.accessToken);
                jsonObject.put("state", user.state);
                jsonObject.put("avatar", user.avatar);
                jsonObject.put("nick", user.nick);
                jsonObject.put("name", user.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * The page always receives false here.
         */
        @JavascriptInterface
        public boolean isNewCouponState() {
            return false;
        }

        /**
         * Expects JSON with name, url and id; through opt* a missing name or url becomes "" and a
         * missing id becomes 0. If the game center's router action resolves, the game detail page
         * for that id is opened; otherwise the url is shown in an HtmlDialog titled with name.
         */
        @JavascriptInterface
        public void recommendItemClick(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String name = jsonObject.optString("name");
                String url = jsonObject.optString("url");
                int id = jsonObject.optInt("id");//跳转游戏id
                // The alive check comes after parsing, so malformed JSON is only logged even when
                // the activity is gone.
                if (!ActivityChecker.isAlive(getActivity())) return;
                if (ActivityChecker.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter")) {
                    getActivity().runOnUiThread(
                            () -> {
                                GameBoxLauncher router = new GameBoxLauncher();
                                router.target = GameBoxEntry.Target.GAME_DETAIL;
                                router.intent = router.gameDetailIntent(0, id);
                                router.launch(getActivity());
                            }
                    );
                } else {
                    getActivity().runOnUiThread(() -> new HtmlDialog(getActivity(), name, url).show());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Dispatches on the JSON field source. circle and strategy build a launcher and fall
         * through to the shared launch at the end, coupon and service open their own UI and return
         * early, and any other value, including a missing one read as "", does nothing.
         */
        @JavascriptInterface
        public void itemClick(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String source = jsonObject.optString("source");
                if (!ActivityChecker.isAlive(getActivity())) return;

                getActivity().runOnUiThread(
                        () -> {
                            GameBoxLauncher launcher;
                            switch (source) {
                                case "circle":
                                    launcher = new GameBoxLauncher();
                                    launcher.forCircle();
                                    break;

                                // The coupon dialog is given the coupon URL from the current
                                // settings, an empty string and the flags false and true.
                                case "coupon":
                                    // 显示优惠券
                                    (new CouponDialog(
                                            getActivity(), SdkCore.instance.settings.config.coupon.url, "", false, true)
                                    ).show();
                                    return;

                                case "strategy":
                                    launcher = new GameBoxLauncher();
                                    launcher.forStrategy();
                                    break;

                                // serviceUrl and config are read from the same parsed object
                                // captured by the lambda; optJSONObject yields null when config is
                                // absent.
                                case "service":
                                    // 显示客服中心
                                    (new CustomerService()).open(
                                            getActivity(),
                                            jsonObject.optString("serviceUrl"),
                                            jsonObject.optJSONObject("config"));
                                    return;

                                default:
                                    return;
                            }
                            launcher.launch(getActivity());
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Parsing happens inside the UI-thread task, so malformed JSON is caught and logged there
         * and nothing is launched.
         */
        @JavascriptInterface
        public void toolItemClick(String jsonString) {
            if (!ActivityChecker.isAlive(getActivity())) return;
            getActivity().runOnUiThread(
                    () -> {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int id = jsonObject.optInt("id");
                            String title = jsonObject.optString("title");
                            String url = jsonObject.optString("url");

                            GameBoxLauncher launcher = new GameBoxLauncher();
                            // url is assigned before forTool and title after it, so title holds
                            // the page's value when launch runs.
                            launcher.url = url;
                            launcher.forTool(id, title, url);
                            launcher.title = title;
                            launcher.launch(getActivity());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
        }

        @JavascriptInterface
        public void creatorCenterClick() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            if (TextUtils.isEmpty(BoxInfo.version())
                    || BoxInfo.atLeast("6.6.0.0")) {
                getActivity().runOnUiThread(
                        () -> {
                            GameBoxLauncher launcher = new GameBoxLauncher();
                            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
                            intent.setPackage("com.m4399.gamecenter");
                            intent.putExtra("routerUrl", "creator/center");
                            intent.putExtra("intent.from", "game_sdk");
                            // Token, uid and client id are read when the UI task runs, not when
                            // the page calls, so a user change in between is reflected.
                            intent.putExtra("access_token", SdkCore.instance.currentUser().accessToken);
                            intent.putExtra("uid", SdkCore.instance.currentUser().uid);
                            intent.putExtra("client_id", SdkCore.instance.settings.config.game.clientId);
                            launcher.intent = intent;
                            launcher.launch(getActivity());
                        });
            } else {
                new GameBoxLauncher().openLegacy(getActivity());
            }
        }

        /**
         * Same version gate as creatorCenterClick, but the router URL is box/vip.
         */
        @JavascriptInterface
        public void vipClick() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            if (TextUtils.isEmpty(BoxInfo.version())
                    || BoxInfo.atLeast("6.6.0.0")) {
                getActivity().runOnUiThread(
                        () -> {
                            GameBoxLauncher launcher = new GameBoxLauncher();
                            Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
                            intent.setPackage("com.m4399.gamecenter");
                            intent.putExtra("routerUrl", "box/vip");
                            intent.putExtra("intent.from", "game_sdk");
                            intent.putExtra("access_token", SdkCore.instance.currentUser().accessToken);
                            intent.putExtra("uid", SdkCore.instance.currentUser().uid);
                            intent.putExtra("client_id", SdkCore.instance.settings.config.game.clientId);
                            launcher.intent = intent;
                            launcher.launch(getActivity());
                        });
            } else {
                new GameBoxLauncher().openLegacy(getActivity());
            }
        }

        @JavascriptInterface
        public void websiteClick() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            getActivity().runOnUiThread(
                    () -> {
                        GameBoxLauncher launcher = new GameBoxLauncher();
                        launcher.forWebsite();
                        launcher.launch(getActivity());
                    });
        }

        /**
         * Uses getInt, so a missing or non-numeric tid throws before anything is scheduled; the
         * thread opens with the configured forum id and the user-center dialog marker.
         */
        @JavascriptInterface
        public void circleItemClick(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int tid = jsonObject.getInt("tid");
                if (!ActivityChecker.isAlive(getActivity())) return;
                getActivity().runOnUiThread(
                        () -> {
                            GameBoxLauncher launcher = new GameBoxLauncher();
                            launcher.forThread(
                                    tid,
                                    SdkCore.instance.settings.config.gameHub.forumsId,
                                    "extra_user_center_dialog");
                            launcher.launch(getActivity());
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void personalSettingClick() {

        }

        @JavascriptInterface
        public void dynamicClick() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            getActivity().runOnUiThread(
                    () -> {
                        GameBoxLauncher launcher = new GameBoxLauncher();
                        launcher.forDynamic();
                        launcher.launch(getActivity());
                    });
        }

        /**
         * The action string is passed unchecked to forGift; a missing action reaches it as "".
         */
        @JavascriptInterface
        public void giftClick(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String gift = jsonObject.optString("action");
                if (!ActivityChecker.isAlive(getActivity())) return;
                getActivity().runOnUiThread(
                        () -> {
                            //跳转相应礼包
                            GameBoxLauncher launcher = new GameBoxLauncher();
                            launcher.forGift(gift);
                            launcher.launch(getActivity());
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens the box's post-publish screen with the question-and-answer option preselected,
         * tagged with this hub and forum.
         */
        @JavascriptInterface
        public void qaClick() {
            if (!ActivityChecker.isAlive(getActivity())) return;

            getActivity().runOnUiThread(
                    () -> {
                        GameBoxLauncher launcher = new GameBoxLauncher();
                        Intent postActivityIntent = new Intent("com.m4399.gamecenter.action.ROUTER");
                        postActivityIntent.setPackage("com.m4399.gamecenter");
                        postActivityIntent.putExtra("routerUrl", "gamehub/post_publish");
                        // Any exception while reading the hub id is only logged, and the intent is
                        // still launched without that extra.
                        try {
                            postActivityIntent.putExtra("intent.extra.gamehub.id",
                                    SdkCore.instance.settings.config.gameHub.hubId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postActivityIntent.putExtra("intent.extra.game.forums.id",
                                SdkCore.instance.settings.config.gameHub.forumsId);
                        postActivityIntent.putExtra("intent.extra.is.selected.qa", true);
                        postActivityIntent.putExtra("intent.extra.gamehub.publish.from",
                                3);// 用户中心发帖为3
                        launcher.intent = postActivityIntent;
                        launcher.target = GameBoxEntry.Target.POST_PUBLISH;
                        launcher.launch(getActivity());
                    });
        }

        /**
         * Closes this fragment on the UI thread, letting the page's own back control dismiss the
         * user center.
         */
        @JavascriptInterface
        public void backPressed() {
            if (!ActivityChecker.isAlive(getActivity())) return;
            getActivity().runOnUiThread(
                    UserCenterFragment.this::close);
        }

        /**
         * Opens customer service with the configured URL and no extra config, and only when the
         * service is enabled in settings.
         */
        @JavascriptInterface
        public void serviceClick() {
            OperateConfig config = SdkCore.instance.settings.config;

            if (config.service.enabled) {
                (new CustomerService()).open(
                        getActivity(), config.service.url, null);
            }
        }

        /**
         * Expects JSON with name, url and an optional isReportViolationType flag that defaults to
         * false.
         */
        @JavascriptInterface
        public void alHtmlClick(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String name = jsonObject.optString("name");
                String urlLink = jsonObject.optString("url");
                boolean isReportViolation = jsonObject.optBoolean("isReportViolationType", false);

                // The activity is read once into a local, so the UI task uses the same instance
                // that passed the alive check.
                FragmentActivity activity = getActivity();
                if (!ActivityChecker.isAlive(activity)) return;

                activity.runOnUiThread(
                        () -> {
                            if (isReportViolation) {
                                // For report-violation pages, the SDK version is added to the URL
                                // as a query parameter before ReportViolationDialog loads it;
                                // other pages open unchanged in an HtmlDialog.
                                String finalUrl = UrlBuilder.appendQuery(
                                        urlLink,
                                        "sdk_version="
                                                + SdkCore.version()
                                );
                                new ReportViolationDialog(
                                        activity, null, name, finalUrl).show();
                            } else {
                                new HtmlDialog(
                                        activity, name, urlLink).show();
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
