/* Stand-in for one stored object during a migration (see Realm.java). */
package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicRealmObject {
    private final JSONObject object;

    DynamicRealmObject(JSONObject object) {
        this.object = object;
    }

    public long getLong(String fieldName) {
        try {
            return object.getLong(fieldName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void set(String fieldName, Object value) {
        try {
            // Adds unknown fields here; real Realm throws IllegalArgumentException for them.
            object.put(fieldName, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
