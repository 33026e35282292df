/*
 * A caller picks a page either by setting intent directly or through one of the for* methods, each
 * of which replaces intent with a router intent. The caller can also set url and title as a
 * fallback. launch then decides at call time between the box's page, an HTML dialog for url, or a
 * toast saying the box is needed.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import config.ConfigHolder;

import core.SdkCore;

import html.HtmlDialog;

import util.ActivityChecker;
import util.BoxInfo;
import util.Navigator;
import util.ResUtils;

/**
 * Opens a page of the game box app by its router intent; without the box, a page that has a URL
 * opens in an HTML dialog instead.
 */
public class GameBoxLauncher {
    public static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";
    public GameBoxEntry.Target target;
    public Intent intent;
    public String url;
    public String title;

    /**
     * Every router intent carries the page's router URL, the game_sdk source tag, the client id
     * from the settings and the current user's uid. ConfigHolder.load must have run and
     * SdkCore.instance must be set before any call.
     */
    Intent router(String routerUrl) {
        return new Intent(ACTION_ROUTER).setPackage(BoxInfo.PACKAGE).putExtra("routerUrl", routerUrl)
                .putExtra("intent.from", "game_sdk")
                .putExtra("client_id", ConfigHolder.getInstance().config.game.clientId)
                .putExtra("uid", SdkCore.instance.currentUser().uid);
    }

    /**
     * Unlike the for* methods, this returns the intent without storing it in the intent field.
     */
    public Intent gameDetailIntent(int tab, int gameId) {
        return router(GameBoxEntry.Target.GAME_DETAIL.routerUrl).putExtra("intent.extra.game.id", gameId)
                .putExtra("intent.extra.tab.index", tab);
    }

    /**
     * The for* methods only set intent; nothing opens until launch is called.
     */
    public void forCircle() {
        intent = router("gamehub/detail").putExtra("intent.extra.gamehub.id", ConfigHolder.getInstance().config.gameHub.hubId);
    }

    public void forStrategy() {
        intent = router("game/strategy").putExtra("intent.extra.game.forums.id", ConfigHolder.getInstance().config.gameHub.forumsId);
    }

    public void forTool(int id, String title, String url) {
        intent = router("tool/detail").putExtra("intent.extra.tool.id", id).putExtra("intent.extra.tool.title", title)
                .putExtra("intent.extra.tool.url", url);
    }

    public void forWebsite() {
        intent = router("game/website").putExtra("intent.extra.game.forums.id", ConfigHolder.getInstance().config.gameHub.forumsId);
    }

    public void forThread(int threadId, String forumsId, String from) {
        intent = router("gamehub/post_detail").putExtra("intent.extra.gamehub.post.id", threadId)
                .putExtra("intent.extra.game.forums.id", forumsId).putExtra("intent.extra.from", from);
    }

    public void forDynamic() {
        intent = router("user/dynamic");
    }

    public void forGift(String action) {
        intent = router("gift/detail").putExtra("intent.extra.gift.action", action);
    }

    /** A game box older than the router: its main page. */
    public void openLegacy(Activity activity) {
        // When the box is not installed, the launch intent may be null, which sends launch on to
        // its fallbacks.
        intent = activity.getPackageManager().getLaunchIntentForPackage(BoxInfo.PACKAGE);
        launch(activity);
    }

    public void launch(Activity activity) {
        // The intent is used only if its action resolves in the box's package; a null intent skips
        // straight to the fallbacks.
        if (intent != null && ActivityChecker.canResolve(intent.getAction(), BoxInfo.PACKAGE)) {
            activity.startActivity(intent);
        } else if (!TextUtils.isEmpty(url)) {
            new HtmlDialog(activity, title, url).show();
        } else {
            // Reached when neither the box page nor a url is available.
            Navigator.showToast(ResUtils.string("m4399_ope_game_box_required"));
        }
    }
}
