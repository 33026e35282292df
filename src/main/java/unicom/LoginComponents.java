package unicom;

import common.LoginConfig;

import util.Callback;

/** What the Unicom one-key login screen runs with: its config and where its result goes. */
public class LoginComponents {
    public final LoginConfig config;
    /** Told the access code on success, an empty string on failure. */
    public final Callback<String> callback;

    /**
     * Both values are kept as given, with no null check.
     */
    public LoginComponents(LoginConfig config, Callback<String> callback) {
        this.config = config;
        this.callback = callback;
    }
}
