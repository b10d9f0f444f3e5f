/* Stand-in for Realm's untyped view of a stored file during a migration (see Realm.java). */
package io.realm;

import org.json.JSONObject;

public class DynamicRealm {
    private final JSONObject root;

    DynamicRealm(JSONObject root) {
        this.root = root;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(root);
    }
}
