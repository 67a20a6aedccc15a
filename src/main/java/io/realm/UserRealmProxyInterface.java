/*
 * Declares the accessor pairs a Realm-managed user exposes, one realmGet$ and one realmSet$ per
 * stored field, named after the model's fields. Strings may be null; numbers and flags are Java
 * primitives and hold their default until set.
 */
package io.realm;

import com.miveto.speedtopic.realms.UserDoNotDisturb;

/**
 * One getter and one setter for each persisted field of a user. doNotDisturb links to a
 * UserDoNotDisturb object and may be null.
 */
public interface UserRealmProxyInterface {
    /**
     * Renaming any pair changes the stored field name, so the Realm schema and a migration have to
     * follow.
     */
    public String realmGet$userID();
    public void realmSet$userID(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$nickname();
    public void realmSet$nickname(String value);
    public String realmGet$avatarURLString();
    public void realmSet$avatarURLString(String value);
    /**
     * gender, friendState, attractiveness and the three counts are raw ints; no meaning of their
     * values is fixed here.
     */
    public int realmGet$gender();
    public void realmSet$gender(int value);
    public String realmGet$introduction();
    public void realmSet$introduction(String value);
    public String realmGet$badge();
    public void realmSet$badge(String value);
    public UserDoNotDisturb realmGet$doNotDisturb();
    public void realmSet$doNotDisturb(UserDoNotDisturb value);
    public long realmGet$createdUnixTime();
    public void realmSet$createdUnixTime(long value);
    public long realmGet$lastSignInUnixTime();
    public void realmSet$lastSignInUnixTime(long value);
    /**
     * Longitude and latitude are two separate doubles on the user, not a linked object.
     */
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    /**
     * birthday is a plain long like the Unix time fields.
     */
    public long realmGet$birthday();
    public void realmSet$birthday(long value);
    public String realmGet$profession();
    public void realmSet$profession(String value);
    public String realmGet$hometown();
    public void realmSet$hometown(String value);
    public String realmGet$relationshipStatus();
    public void realmSet$relationshipStatus(String value);
    public int realmGet$attractiveness();
    public void realmSet$attractiveness(int value);
    public int realmGet$fansCount();
    public void realmSet$fansCount(int value);
    public int realmGet$followerCount();
    public void realmSet$followerCount(int value);
    public int realmGet$postCount();
    public void realmSet$postCount(int value);
    public int realmGet$friendState();
    public void realmSet$friendState(int value);
    public String realmGet$friendshipID();
    public void realmSet$friendshipID(String value);
    /**
     * The is prefix belongs to the field name, so it appears after both realmGet$ and realmSet$.
     */
    public boolean realmGet$isBestfriend();
    public void realmSet$isBestfriend(boolean value);
    public int realmGet$bestfriendIndex();
    public void realmSet$bestfriendIndex(int value);
    public boolean realmGet$blocked();
    public void realmSet$blocked(boolean value);
    public boolean realmGet$notificationEnabled();
    public void realmSet$notificationEnabled(boolean value);
}
