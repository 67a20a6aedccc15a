/*
 * Realm model for a conversation's unsaved text and toolbar state. The realmGet$ and realmSet$
 * pairs implement DraftRealmProxyInterface, and the constructor starts every new draft empty.
 */
package com.miveto.speedtopic.realms;

import io.realm.DraftRealmProxyInterface;
import io.realm.RealmObject;

/**
 * Unsent text of a conversation and the state its message toolbar was left in.
 */
public class Draft extends RealmObject implements DraftRealmProxyInterface {

    private int messageToolbarState;
    private String text;

    public Draft() {
        // State 0 and an empty string, so a freshly created draft reads as empty text rather than
        // null.
        this.realmSet$messageToolbarState(0);
        this.realmSet$text("");
    }

    @Override
    public int realmGet$messageToolbarState() {
        return messageToolbarState;
    }

    @Override
    public void realmSet$messageToolbarState(int messageToolbarState) {
        this.messageToolbarState = messageToolbarState;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }
}
