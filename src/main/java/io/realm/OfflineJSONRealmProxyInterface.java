/*
 * Accessor pairs for a stored record that holds a name alongside a String data payload.
 */
package io.realm;

public interface OfflineJSONRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
}
