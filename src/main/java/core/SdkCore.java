package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import c.UserStore;

import cn.m4399.operate.provider.UserModel;

import java.lang.ref.WeakReference;
import java.util.Observable;

import util.AppContext;

/**
 * The SDK's running state: its current user, who is told when the user changes, and the activity
 * in front.
 */
public final class SdkCore implements Application.ActivityLifecycleCallbacks {
    public static final String VERSION = "5.4.0";
    public static SdkCore instance;

    public final UserObservable userObservable = new UserObservable();
    private UserModel user = UserStore.load();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static String version() {
        return VERSION;
    }

    public UserModel currentUser() {
        return user;
    }

    public UserModel getUser() {
        return currentUser();
    }

    public Context getContext() {
        return AppContext.context;
    }

    /** The activity in front, or null when none is. */
    public Activity currentActivity() {
        return current.get();
    }

    public Activity getActivity() {
        return currentActivity();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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

    /** Tells the observers of the user the new UserModel. */
    public static class UserObservable extends Observable {
        public void publish(UserModel user) {
            setChanged();
            notifyObservers(user);
        }
    }
}
