/*
 * Declares Realm accessor pairs for a draft's text and its message toolbar state, which is kept as
 * an int.
 */
package io.realm;

public interface DraftRealmProxyInterface {
    public int realmGet$messageToolbarState();
    public void realmSet$messageToolbarState(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
