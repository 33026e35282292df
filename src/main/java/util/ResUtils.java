/*
 * Resolves resource ids by name and type against the host app's package name, so the SDK's
 * resources are found in whichever app bundles them. Reads strings and colours and converts
 * between dp and px from that app's Resources. Most methods are aliases that call one of the
 * per-type lookups, and each of those calls identifier.
 */
package util;

import android.content.res.Resources;

/** The SDK's resources, looked up by name in the app's package. */
public final class ResUtils {
    public static Resources resources() {
        return AppContext.context.getResources();
    }

    /**
     * Resources.getIdentifier returns 0 when no resource has that name and type. Passing that 0 on
     * to getString or getColor throws Resources.NotFoundException.
     */
    public static int identifier(String name, String type) {
        return resources().getIdentifier(name, type, AppContext.context.getPackageName());
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int getId(String name) {
        return id(name);
    }

    public static int getViewId(String name) {
        return id(name);
    }

    public static int viewId(String name) {
        return id(name);
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int stringId(String name) {
        return string(name);
    }

    public static int getStringId(String name) {
        return string(name);
    }

    public static int getStringRes(String name) {
        return string(name);
    }

    /**
     * Despite its general name, this looks up string resources only.
     */
    public static int getResId(String name) {
        return string(name);
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int layoutId(String name) {
        return layout(name);
    }

    public static int getLayout(String name) {
        return layout(name);
    }

    public static int getLayoutId(String name) {
        return layout(name);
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

    public static int getColorId(String name) {
        return color(name);
    }

    public static int getColorRes(String name) {
        return color(name);
    }

    public static int dimenId(String name) {
        return dimen(name);
    }

    public static int drawableId(String name) {
        return identifier(name, "drawable");
    }

    public static int getDrawableId(String name) {
        return drawableId(name);
    }

    public static int anim(String name) {
        return identifier(name, "anim");
    }

    public static int getAnimId(String name) {
        return anim(name);
    }

    public static int getStyle(String name) {
        return identifier(name, "style");
    }

    public static int getStyleId(String name) {
        return getStyle(name);
    }

    public static String getString(int id) {
        return resources().getString(id);
    }

    /**
     * First looks up the id by name, then reads its value; an unknown name gives id 0 and the read
     * fails.
     */
    public static String getString(String name) {
        return getString(string(name));
    }

    public static int getColor(int id) {
        return resources().getColor(id);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 8dp at density
     * 2.75 is 22.0 + 0.5, giving 22, and 3dp at density 1.5 is 4.5 + 0.5, giving 5.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * resources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Works as the inverse of dpToPx with the same rounding: 45px at density 3 is 15.0 + 0.5,
     * giving 15.
     */
    public static int pxToDp(float px) {
        return (int) (px / resources().getDisplayMetrics().density + 0.5f);
    }
}
