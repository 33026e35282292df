package onekey;

import util.AppContext;

/** The logo shown on the one-key login screen: the app's own icon. */
public final class LogoProvider {
    private static final LogoProvider INSTANCE = new LogoProvider();

    public static LogoProvider instance() {
        return INSTANCE;
    }

    /** The app's icon, or Android's default app icon when the app names none. */
    public int getResId() {
        int icon = AppContext.context.getApplicationInfo().icon;
        // icon is 0 when the app names none; Android's default app icon is used then.
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }
}
