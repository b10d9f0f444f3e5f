/* Stand-in for Realm's schema during a migration (see Realm.java): the stored classes by name. */
package io.realm;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealmSchema {
    private final JSONObject root;

    RealmSchema(JSONObject root) {
        this.root = root;
    }

    public RealmObjectSchema get(String className) {
        JSONArray objects = root.optJSONArray(className);
        return objects == null ? null : new RealmObjectSchema(objects);
    }
}
