/* Stand-in for one stored class during a migration (see Realm.java). */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;

public class RealmObjectSchema {
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final JSONArray objects;

    RealmObjectSchema(JSONArray objects) {
        this.objects = objects;
    }

    public RealmObjectSchema transform(Function function) {
        try {
            for (int i = 0; i < objects.length(); i++) {
                function.apply(new DynamicRealmObject(objects.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
