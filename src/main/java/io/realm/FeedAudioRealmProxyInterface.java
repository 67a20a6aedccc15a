/*
 * Declares Realm accessor pairs for an audio attachment's URL string, file name, metadata and feed
 * ID, all stored as String, so the audio refers to its feed by ID rather than by a link.
 */
package io.realm;

public interface FeedAudioRealmProxyInterface {
    public String realmGet$URLString();
    public void realmSet$URLString(String value);
    public String realmGet$fileName();
    public void realmSet$fileName(String value);
    public String realmGet$metadata();
    public void realmSet$metadata(String value);
    public String realmGet$feedID();
    public void realmSet$feedID(String value);
}
