package util;

/** Short toasts: the same as {@link Navigator#showToast(int)}. */
public final class Toasts {
    public static void show(int stringId) {
        // The same short toast and thread handling as Navigator.
        Navigator.showToast(stringId);
    }
}
