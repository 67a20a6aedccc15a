package io.realm;

/**
 * type holds a MessageQuoteObjectType raw value as a plain int.
 */
public interface MessageQuoteObjectRealmProxyInterface {
    public String realmGet$quoteID();
    public void realmSet$quoteID(String value);
    public int realmGet$type();
    public void realmSet$type(int value);
}
