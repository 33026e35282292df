package core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import c.UserStore;

import common.SpHelper;

import config.ConfigHolder;

import cn.m4399.operate.provider.UserModel;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.UUID;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import org.json.JSONObject;

import store.CounterStore;

import util.AppContext;
import util.Callback;

/**
 * The SDK's running state: its current user, who is told when the user changes, and the activity
 * in front.
 */
public final class SdkCore implements Application.ActivityLifecycleCallbacks {
    public static final String VERSION = "5.4.0";
    public static final String USER_URL = "https://m.4399api.com/openapi/user-info.html";
    public static SdkCore instance;

    public final UserObservable userObservable = new UserObservable();
    /** The SDK's settings: {@code settings.config} is the one settings object. */
    public final ConfigHolder settings = ConfigHolder.getInstance();
    public final WindowController controller = new WindowController();
    /** The pages' counters, per user. */
    public final CounterStore counters = new CounterStore();
    /**
     * The saved user is restored when SdkCore is made.
     */
    private UserModel user = UserStore.load();
    /**
     * Held weakly so the SDK never keeps a finished activity alive.
     */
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

    /** Runs the task on the UI thread, after what runs now. */
    public void execute(Runnable task) {
        // Posted even when called on the UI thread, so the task runs after the current message,
        // not inside it.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Makes the user the current one: saved, and told to the user's observers. */
    public void setUser(UserModel user) {
        // The field is set before the observers are told, so an observer calling currentUser gets
        // the new user. The user must not be null, since it is persisted.
        this.user = user;
        user.persist();
        userObservable.publish(user);
    }

    /** Asks the server for the current user again; the answer becomes the current user. */
    public void refreshUser(Callback<UserModel> callback) {
        ApiRequest request = ApiRequest.forUser(USER_URL);
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, UserModel.class, result -> {
            // On failure the current user stays as it was; the callback gets the result either
            // way.
            if (result.success) {
                setUser(result.data);
            }
            callback.onResult(result);
        }));
    }

    /** This device's id for the SDK, made once and kept. */
    public String udid() {
        // Made on the first call and kept in the preferences, so it stays the same until the app's
        // data is cleared.
        String udid = SpHelper.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            SpHelper.putString("udid", udid);
        }
        return udid;
    }

    public String device() {
        return deviceInfo();
    }

    public String getDevice() {
        return deviceInfo();
    }

    /** The device as the SDK's pages are told it, in JSON. */
    public String deviceInfo() {
        try {
            // For example {"model":"Pixel
            // 7","system_version":"14","udid":"…","sdk_version":"5.4.0"}.
            return new JSONObject().put("model", Build.MODEL).put("system_version", Build.VERSION.RELEASE)
                    .put("udid", udid()).put("sdk_version", VERSION).toString();
        } catch (Exception e) {
            // A failure while building the JSON gives an empty object rather than null.
            return "{}";
        }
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
        // The last resumed activity stays current through pause and stop; only its destruction
        // clears it.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the one held, so another activity's
        // destruction leaves the current one in place.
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
            // Without setChanged, notifyObservers tells no one.
            setChanged();
            notifyObservers(user);
        }
    }
}
