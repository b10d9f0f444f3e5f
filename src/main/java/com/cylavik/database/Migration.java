/*
 * Realm schema migration: from schema version 0 it rewrites every CategoryInfoVO's categoryId by
 * reading it as a long and setting it back as an int.
 */
package com.cylavik.database;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
	@Override
	public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
		RealmSchema schema = realm.getSchema();
		if (oldVersion == 0) {
			RealmObjectSchema categorySchema = schema.get("CategoryInfoVO");
			categorySchema.transform(new RealmObjectSchema.Function() {
				@Override
				public void apply(DynamicRealmObject obj) {
					int categoryId = (int) obj.getLong("categoryId");
					// The cast keeps only the low 32 bits, so any stored id beyond the int range
					// changes value here.
					obj.set("categoryId", categoryId);
				}
			});
			oldVersion++;
		}
	}
}
