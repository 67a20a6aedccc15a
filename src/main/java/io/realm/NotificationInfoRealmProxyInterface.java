/*
 * Accessor pairs for a stored record that pairs an int notifyId with a keyString.
 */
package io.realm;

public interface NotificationInfoRealmProxyInterface {
    public int realmGet$notifyId();
    public void realmSet$notifyId(int value);
    public String realmGet$keyString();
    public void realmSet$keyString(String value);
}
