// Stand-in for Realm (io.realm): sort order of findAllSorted.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
