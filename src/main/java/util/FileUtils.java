package util;

import java.io.File;

/** Checks on files. */
public final class FileUtils {
    /** Whether the file is an app package that can be opened for install. */
    public static boolean canOpen(String path) {
        // False both for an unreadable path and for a file the package manager cannot read as an
        // app package.
        return new File(path).canRead()
                && AppContext.context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }
}
