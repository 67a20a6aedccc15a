package io.realm;

/**
 * data holds the metadata as one string and may be null.
 */
public interface MediaMetaDataRealmProxyInterface {
    public String realmGet$data();
    public void realmSet$data(String value);
}
