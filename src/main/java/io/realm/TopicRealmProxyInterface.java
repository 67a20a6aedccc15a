/*
 * Declares the accessor contract for a stored topic record. Each persisted field gets one
 * realmGet$/realmSet$ pair, which Realm's proxy uses in place of direct field access. Besides
 * strings, the record mixes int counters, boolean flags and long Unix-time values.
 */
package io.realm;

import com.miveto.speedtopic.realms.User;

public interface TopicRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * The creator is a link to a User object, not an id string, so a read returns another stored
     * record.
     */
    public User realmGet$creater();
    public void realmSet$creater(User value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public int realmGet$memberCount();
    public void realmSet$memberCount(int value);
    public boolean realmGet$infoClosed();
    public void realmSet$infoClosed(boolean value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public int realmGet$posterCount();
    public void realmSet$posterCount(int value);
    public boolean realmGet$subscribed();
    public void realmSet$subscribed(boolean value);
    public int realmGet$postCount();
    public void realmSet$postCount(int value);
    /**
     * The choicest, created and updated times are independent long fields, and none of these pairs
     * enforces an order between them.
     */
    public long realmGet$choicestUnixTime();
    public void realmSet$choicestUnixTime(long value);
    public long realmGet$createdUnixTime();
    public void realmSet$createdUnixTime(long value);
    public long realmGet$updatedUnixTime();
    public void realmSet$updatedUnixTime(long value);
    public int realmGet$newCount();
    public void realmSet$newCount(int value);
    public int realmGet$genderLimit();
    public void realmSet$genderLimit(int value);
    public boolean realmGet$isActive();
    public void realmSet$isActive(boolean value);
}
