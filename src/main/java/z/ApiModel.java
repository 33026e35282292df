package z;

import org.json.JSONObject;

/** A model filled from an SDK server response. */
public interface ApiModel {
    boolean isSuccess(int code, JSONObject data);

    void parse(JSONObject json);
}
