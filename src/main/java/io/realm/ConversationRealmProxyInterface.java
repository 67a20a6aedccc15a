/*
 * Declares the realmGet$ and realmSet$ accessor pair through which Realm reads and writes each
 * stored conversation field, including links to a User and a Draft object.
 */
package io.realm;

import com.miveto.speedtopic.realms.Draft;
import com.miveto.speedtopic.realms.User;

public interface ConversationRealmProxyInterface {
    public User realmGet$withFriend();
    public void realmSet$withFriend(User value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public int realmGet$unreadMessagesCount();
    public void realmSet$unreadMessagesCount(int value);
    public long realmGet$updatedUnixTime();
    public void realmSet$updatedUnixTime(long value);
    /**
     * The draft is a linked Draft object, so its text and toolbar state are stored on that object
     * and not here.
     */
    public Draft realmGet$draft();
    public void realmSet$draft(Draft value);
    public String realmGet$ID();
    public void realmSet$ID(String value);
}
