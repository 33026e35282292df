package common;

import java.util.LinkedHashMap;
import java.util.Map;

import util.ResUtils;

/** How the one-key login screen looks: its layout, privacy links, checkbox and other login ways. */
public class LoginConfig {
    /** The screen's layout; it holds the ct_account_* and ct_auth_* views. */
    public int layoutId = ResUtils.getLayoutId("ct_account_login_activity");
    /** The game's own agreements shown after the carrier's terms: title to url, in order. */
    public final Map<String, String> privacyLinks = new LinkedHashMap<>();
    /** Whether the privacy checkbox starts checked. */
    public boolean defaultChecked;
    /** Other ways to log in, shown below the login button; null or empty for none. */
    public ExtendViews.Way[] otherWays;
}
