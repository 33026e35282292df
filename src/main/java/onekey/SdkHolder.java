package onekey;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** The one-key (carrier) login's running state: its session and the hook on its login screen. */
public final class SdkHolder {
    public final Session session = new Session();
    public final ActivityHook activityHook = new ActivityHook();

    /** Holds the one instance. */
    public static final class Holder {
        /**
         * Created on first use of Holder, through class initialisation.
         */
        public static final SdkHolder INSTANCE = new SdkHolder();
    }

    /** What the current one-key login runs with; the login screen takes its components from here. */
    public static final class Session {
        /** The login screen's parts (a unicom.LoginComponents for the Unicom screen). */
        public Object components;
    }

    /**
     * Follows the login screen's lifecycle callbacks: once the screen is gone for good the session
     * lets go of its components, so the finished login's callback is not kept alive.
     */
    public final class ActivityHook implements Application.ActivityLifecycleCallbacks {
        private Activity activity;

        public void attach(Activity activity) {
            // Only the last attached screen is followed; another activity's destruction is
            // ignored.
            this.activity = activity;
            // Unregistering first keeps the hook registered once when attach runs again for a
            // rebuilt screen.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed != activity) {
                return;
            }
            // Unregisters whenever the followed screen dies, configuration changes included.
            destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
            // So the hook does not hold the destroyed activity.
            activity = null;
            // A screen rebuilt for a configuration change attaches again and still needs them.
            if (!destroyed.isChangingConfigurations()) {
                session.components = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
