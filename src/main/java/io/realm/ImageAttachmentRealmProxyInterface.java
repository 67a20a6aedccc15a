package io.realm;

/**
 * Both fields are plain strings. metadata keeps the raw metadata text as the server sent it.
 */
public interface ImageAttachmentRealmProxyInterface {
    public String realmGet$URLString();
    public void realmSet$URLString(String value);
    public String realmGet$metadata();
    public void realmSet$metadata(String value);
}
