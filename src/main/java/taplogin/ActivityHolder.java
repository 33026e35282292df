/*
 * Wraps one Activity reference in an immutable field for passing around.
 */
package taplogin;

import android.app.Activity;

public class ActivityHolder {
    public final Activity activity;
    public ActivityHolder(final Activity activity) {
        this.activity = activity;
    }
}
