package core;

import c.UserStore;

import cn.m4399.operate.provider.UserModel;

import java.util.Observable;

/** The SDK's running state: its current user, and who is told when the user changes. */
public final class SdkCore {
    public static final String VERSION = "5.4.0";
    public static SdkCore instance;

    public final UserObservable userObservable = new UserObservable();
    private UserModel user = UserStore.load();

    public static String version() {
        return VERSION;
    }

    public UserModel currentUser() {
        return user;
    }

    public UserModel getUser() {
        return currentUser();
    }

    /** Tells the observers of the user the new UserModel. */
    public static class UserObservable extends Observable {
        public void publish(UserModel user) {
            setChanged();
            notifyObservers(user);
        }
    }
}
