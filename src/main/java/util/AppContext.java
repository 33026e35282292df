package util;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import config.ConfigHolder;
import core.SdkCore;

/**
 * Declared in the manifest, so Android creates it when the app's process starts: it keeps the
 * application context for the SDK and loads the SDK's settings and saved state.
 */
public class AppContext extends ContentProvider {
    public static Context context;

    @Override
    public boolean onCreate() {
        // Set before anything else here so the steps after it can read AppContext.context.
        context = getContext().getApplicationContext();
        ConfigHolder.load(context);
        // Created before it is registered, on the next line, for the lifecycle events of every
        // activity in the app.
        SdkCore.instance = new SdkCore();
        ((Application) context).registerActivityLifecycleCallbacks(SdkCore.instance);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The provider serves no data: queries get null and writes change nothing.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
