/*
 * Accessor pairs for a stored record that maps a userID string to a location name string.
 */
package io.realm;

public interface UserLocationNameRealmProxyInterface {
    public String realmGet$locationName();
    public void realmSet$locationName(String value);
    public String realmGet$userID();
    public void realmSet$userID(String value);
}
