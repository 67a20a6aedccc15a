// Stand-in for Realm (io.realm): the schema-level view of a Realm that a migration works on.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
