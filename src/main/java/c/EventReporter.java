package c;

import common.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Reports an event by its number, with its details in JSON, as an {@link EventRecord}. */
public final class EventReporter {
    /**
     * The event number becomes the record's name, e.g. 99 becomes "99". Malformed JSON throws
     * before anything is sent.
     */
    public static void report(int event, String json) throws JSONException {
        EventRecord record = new EventRecord();
        record.name = String.valueOf(event);
        JSONObject details = new JSONObject(json);
        for (Iterator<String> keys = details.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value is stored as text, e.g. 1200 becomes "1200", and a nested object becomes
            // its JSON text.
            record.params.put(key, details.getString(key));
        }
        record.send();
    }
}
