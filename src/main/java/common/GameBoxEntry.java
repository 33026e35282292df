package common;

import android.app.Activity;
import android.content.Intent;

/** Opens the game box app at one of its pages. */
public class GameBoxEntry {
    /** A page of the game box, by its router URL. */
    public enum Target {
        SWITCH_ACCOUNT("user/switch_account"),
        GAME_DETAIL("game/detail"),
        POST_PUBLISH("gamehub/post_publish");

        public final String routerUrl;

        Target(String routerUrl) {
            this.routerUrl = routerUrl;
        }
    }

    /**
     * No url is set, so when the game box cannot take the intent the user only gets a toast.
     */
    public void open(Activity activity, Target target, boolean newTask) {
        GameBoxLauncher launcher = new GameBoxLauncher();
        launcher.target = target;
        launcher.intent = launcher.router(target.routerUrl);
        if (newTask) {
            // Needed when the activity is started from outside an existing task.
            launcher.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launcher.launch(activity);
    }
}
