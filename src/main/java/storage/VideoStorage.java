package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import recorder.ScreenRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The recorded videos: their folder, and their records in the SDK's database. */
public class VideoStorage {
    /** Held around reads and writes of the records. */
    public static final Object lock = new Object();

    public final Context context;
    public final Dao dao;

    public VideoStorage(Context context) {
        this.context = context;
        dao = new Dao(context);
    }

    /** The folder of the videos: the app's own Movies folder (no permission needed), else its files folder. */
    public String dir() {
        // Null when external storage is not available; then the internal files folder is used.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return (folder != null ? folder : context.getFilesDir()).getPath();
    }

    /** Free space that recording needs: ten minutes of video (one storage check period) at the recorder's bit rate. */
    public long requiredSpace() {
        // 4,000,000 bits/s / 8 = 500,000 bytes/s, times 600 s = 300,000,000 bytes, about 300 MB;
        // worked out in long.
        return ScreenRecorder.BIT_RATE / 8L * 600;
    }

    /** A new file in {@link #dir()} named by the time; with record, it is entered as being recorded (status 1). */
    public String createOutputPath(boolean record) {
        // Two calls within one millisecond get the same path; the insert then replaces the earlier
        // record rather than failing.
        long time = System.currentTimeMillis();
        String path = new File(dir(), "m4399_record_" + time + ".mp4").getPath();
        if (record) {
            ContentValues values = new ContentValues();
            values.put("path", path);
            // Size starts at 0; updateStatus fills it in from the file.
            values.put("size", 0L);
            values.put("status", 1);
            values.put("time", time);
            synchronized (lock) {
                dao.getWritableDatabase().insertWithOnConflict(Dao.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
        return path;
    }

    /** Sets the record's status, with the size its file has now. */
    public void updateStatus(String path, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The file's length now; 0 when the file does not exist.
        values.put("size", new File(path).length());
        synchronized (lock) {
            // A path without a record updates no row.
            dao.getWritableDatabase().update(Dao.TABLE, values, "path = ?", new String[]{path});
        }
    }

    /** The record of the file, or null. */
    public VideoRecord find(String path) {
        synchronized (lock) {
            // path is the primary key, so at most one record matches.
            VideoRecord[] records = dao.query("path = ?", path);
            return records.length > 0 ? records[0] : null;
        }
    }

    public String formatSize(long bytes) {
        // A readable size in the device's locale, e.g. about 300 MB for requiredSpace.
        return Formatter.formatFileSize(context, bytes);
    }

    /** The table of records. */
    public static class Dao extends SQLiteOpenHelper {
        static final String TABLE = "video_record";

        Dao(Context context) {
            super(context, "m4399_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // path is the primary key, which the replacing insert in createOutputPath relies on.
            db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, size INTEGER, status INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** The records that match the where clause (empty: all), its values as parameters, newest first. */
        public VideoRecord[] query(String where, String... args) {
            List<VideoRecord> records = new ArrayList<>();
            // An empty where clause reads every row; rows come newest first by start time.
            try (Cursor cursor = getReadableDatabase().query(TABLE, null, TextUtils.isEmpty(where) ? null : where,
                    args, null, null, "time DESC")) {
                while (cursor.moveToNext()) {
                    VideoRecord record = new VideoRecord();
                    record.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
                    record.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
                    record.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    record.time = cursor.getLong(cursor.getColumnIndexOrThrow("time"));
                    records.add(record);
                }
            }
            // Never null; empty when nothing matches.
            return records.toArray(new VideoRecord[0]);
        }
    }
}
