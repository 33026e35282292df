package android.support.v4.media;

/** Outlined string helper: joins three strings. */
public final class g_2 {
    public static String a(String first, String second, String third) {
        return first + second + third;
    }
}
