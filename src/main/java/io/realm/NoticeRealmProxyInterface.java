/*
 * Declares the accessor contract for a stored notice record. Each persisted field gets a
 * realmGet$/realmSet$ pair, and Realm's proxy reads and writes the row through these methods
 * instead of touching fields directly.
 */
package io.realm;

import com.miveto.speedtopic.realms.User;

public interface NoticeRealmProxyInterface {
    public String realmGet$ID();
    public void realmSet$ID(String value);
    public long realmGet$createdUnixTime();
    public void realmSet$createdUnixTime(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public boolean realmGet$readed();
    public void realmSet$readed(boolean value);
    public String realmGet$textContent();
    public void realmSet$textContent(String value);
    public String realmGet$extText();
    public void realmSet$extText(String value);
    public String realmGet$extPictureURLString();
    public void realmSet$extPictureURLString(String value);
    public String realmGet$extDataString();
    public void realmSet$extDataString(String value);
    /**
     * Returns a linked User object rather than a plain value, so each notice points at another
     * stored record.
     */
    public User realmGet$fromOperator();
    public void realmSet$fromOperator(User value);
}
