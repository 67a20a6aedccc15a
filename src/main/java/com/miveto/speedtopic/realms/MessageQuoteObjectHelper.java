/*
 * Finds the stored MessageQuoteObject that matches both quoteID and type. When none matches and
 * the type is Goodnight, it creates and saves one; any other unmatched type returns null.
 */
package com.miveto.speedtopic.realms;

import io.realm.Realm;

public class MessageQuoteObjectHelper {

    public static MessageQuoteObject messageQuoteObjectWithQuoteIDOrSave(String ID, int type, Realm realm) {
        MessageQuoteObject messageQuoteObject = realm.where(MessageQuoteObject.class).equalTo("quoteID", ID)
                .findAll().where().equalTo("type", type).findFirst();
        // realm.createObject needs an open write transaction, so callers must be inside one
        // whenever a Goodnight object may be created.
        if (messageQuoteObject == null && type == MessageQuoteObject.MessageQuoteObjectType.Goodnight.rawValue()) {
            messageQuoteObject = realm.createObject(MessageQuoteObject.class);
            messageQuoteObject.realmSet$quoteID(ID);
            messageQuoteObject.realmSet$type(MessageQuoteObject.MessageQuoteObjectType.Goodnight.rawValue());
        }

        return messageQuoteObject;
    }
}
