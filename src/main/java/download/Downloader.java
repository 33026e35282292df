/*
 * Serves as a WebView DownloadListener that enqueues each download a page starts in the system
 * download manager, saving it to the path DownloadTask derives. getStatus works on the url and
 * package given to create, separately from the URLs passed to download.
 */
package download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.DownloadListener;

import common.DownloadTask;

import java.io.File;

import util.ActivityChecker;
import util.AppContext;

/** Downloads what a page offers through the system's download manager. */
public class Downloader implements DownloadListener {
    /** The app the download brings is installed already. */
    public static final int STATUS_INSTALLED = 0;
    /** No download of the URL is known. */
    public static final int STATUS_NONE = -1;
    private String url;
    private String packageName;

    /**
     * Fields are set only here; a Downloader made with new has a null url and packageName.
     */
    public static Downloader create(String url, String packageName) {
        Downloader downloader = new Downloader();
        downloader.url = url;
        downloader.packageName = packageName;
        return downloader;
    }

    private static DownloadManager manager() {
        return (DownloadManager) AppContext.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The download manager's status of the URL's download, or whether its app is installed. */
    public int getStatus() {
        // The installed check comes first, so an installed app reports 0 even while a download of
        // it is still listed.
        if (ActivityChecker.isAppInstalled(packageName)) {
            return STATUS_INSTALLED;
        }
        // The query has no filter, so every download the manager lists is scanned; the cursor is
        // closed afterwards.
        try (Cursor cursor = manager().query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                if (url.equals(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)))) {
                    // The manager's status values are its STATUS_* flags, such as 1 for pending, 8
                    // for successful and 16 for failed, so they never clash with 0 or -1.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            }
        }
        return STATUS_NONE;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Only the page's url is used; the user agent, disposition, type and length are ignored.
        download(url);
    }

    public void download(String url) {
        handle(new DownloadTask(url));
    }

    public void handle(DownloadTask task) {
        // The returned id is kept in the task so its cancel can remove the download. A
        // notification shows while the download runs and stays once it completes.
        task.id = manager().enqueue(new DownloadManager.Request(Uri.parse(task.url))
                .setDestinationUri(Uri.fromFile(new File(task.path)))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
    }
}
