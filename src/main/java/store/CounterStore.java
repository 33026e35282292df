/*
 * Reads the saved JSON once, in the constructor; counts is the live object that save() serializes,
 * so changes made to it are only stored when save() runs.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppContext;

/** The pages' counters, keyed "uid-name", kept in the app's preferences. */
public final class CounterStore {
    private static final String KEY_COUNTS = "counts";
    public final JSONObject counts;

    public CounterStore() {
        JSONObject saved;
        // A missing key reads as "{}"; unparsable saved text starts from an empty object instead
        // of throwing.
        try {
            saved = new JSONObject(preferences().getString(KEY_COUNTS, "{}"));
        } catch (JSONException e) {
            saved = new JSONObject();
        }
        counts = saved;
    }

    private static SharedPreferences preferences() {
        return AppContext.context.getSharedPreferences("m4399_operate_counters", Context.MODE_PRIVATE);
    }

    public void save() {
        preferences().edit().putString(KEY_COUNTS, counts.toString()).apply();
    }
}
