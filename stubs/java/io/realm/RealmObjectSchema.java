// Stand-in for Realm (io.realm): the fields of one class in a schema, recorded by name with their
// type (a Class, or the RealmObjectSchema a link points at).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final Map<String, Object> fieldTypes = new LinkedHashMap<>();

    /**
     * The attributes are not recorded: in the store, the model classes' annotations decide the
     * primary key, and nothing is required.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldTypes.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        fieldTypes.put(fieldName, objectSchema);
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        fieldTypes.put(newFieldName, fieldTypes.remove(currentFieldName));
        return this;
    }
}
