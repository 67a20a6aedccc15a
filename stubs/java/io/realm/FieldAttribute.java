// Stand-in for Realm (io.realm): attributes of a field added in a migration.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
