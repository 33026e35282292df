package login;

import core.SdkCore;

import java.util.Observable;

import util.Result;

/**
 * Where a login's result is handed on: the user of a successful login becomes the SDK's current
 * user, and those waiting for the login are told the result.
 */
public final class LoginResultBus extends Observable {
    public static final LoginResultBus INSTANCE = new LoginResultBus();

    public void post(Result<?> result) {
        // The current user is set before observers are told, so they already see it.
        if (result.success && result.data instanceof ApiResponse && ((ApiResponse) result.data).user != null) {
            SdkCore.instance.setUser(((ApiResponse) result.data).user);
        }
        // Needed on every post, or notifyObservers does nothing.
        setChanged();
        notifyObservers(result);
    }

    /** The login is over: nobody waits for it any more. */
    public void clear() {
        // Observers stay registered after post(); only this removes them.
        deleteObservers();
    }
}
