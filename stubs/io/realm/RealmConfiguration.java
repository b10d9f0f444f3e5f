/* Stand-in for Realm's configuration (see Realm.java): the file name and the schema version. */
package io.realm;

public class RealmConfiguration {
    private final long schemaVersion;

    private RealmConfiguration(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Fixed here; real Realm's Builder lets an app choose another name.
     */
    public String getRealmFileName() {
        return "default.realm";
    }

    public static class Builder {
        private long schemaVersion;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion);
        }
    }
}
