/*
 * Describes one download. The file goes into the app's external downloads folder, and id holds the
 * download manager's id once the task is enqueued.
 */
package common;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import util.AppContext;

/** One download: where it comes from, where it goes, and the app it brings. */
public class DownloadTask {
    public final String url;
    public final String path;
    public String packageName;
    public long id = -1;

    public DownloadTask(String url) {
        this.url = url;
        // The file name is the URL's last path segment, so a URL ending in /files/game.apk is
        // saved as game.apk in that folder.
        this.path = new File(AppContext.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(url).getLastPathSegment()).getPath();
    }

    public void cancel() {
        // -1 means the task was never enqueued or was already cancelled, so a second cancel does
        // nothing.
        if (id != -1) {
            ((DownloadManager) AppContext.context.getSystemService(Context.DOWNLOAD_SERVICE)).remove(id);
            id = -1;
        }
    }
}
