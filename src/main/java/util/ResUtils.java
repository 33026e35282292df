package util;

import android.content.res.Resources;

/** The SDK's resources, looked up by name in the app's package. */
public final class ResUtils {
    public static Resources resources() {
        return AppContext.context.getResources();
    }

    public static int identifier(String name, String type) {
        return resources().getIdentifier(name, type, AppContext.context.getPackageName());
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int stringId(String name) {
        return string(name);
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int colorId(String name) {
        return color(name);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    public static int getColor(int id) {
        return resources().getColor(id);
    }

    public static int dpToPx(float dp) {
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
