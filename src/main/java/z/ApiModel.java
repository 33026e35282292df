package z;

import org.json.JSONObject;

/** A model filled from an SDK server response. */
public interface ApiModel {
    /** Whether the answer's code means success: 200 unless the model says otherwise. */
    default boolean isSuccess(int code, JSONObject data) {
        return code == 200;
    }

    /**
     * Fills the model from the response JSON.
     */
    void parse(JSONObject json);
}
