/*
 * Holds one audio attachment of a feed as a Realm object: its full URL, the raw metadata string
 * and the id of the feed it belongs to. Feed.parse fills the URL, the metadata and the feed id,
 * and the constructor starts every string as empty.
 */
package com.miveto.speedtopic.realms;

import io.realm.FeedAudioRealmProxyInterface;
import io.realm.RealmObject;

public class FeedAudio extends RealmObject implements FeedAudioRealmProxyInterface {

    /**
     * Full URL built by DkURLHelper.audioURL from the server's file path.
     */
    public String URLString;

    public String feedID;
    /**
     * Feed.parse does not set this, so it stays empty for parsed feeds.
     */
    public String fileName;
    public String metadata;

    public FeedAudio() {
        this.realmSet$feedID("");
        this.realmSet$URLString("");
        this.realmSet$metadata("");
        this.realmSet$fileName("");
    }

    @Override
    public String realmGet$URLString() {
        return URLString;
    }

    @Override
    public String realmGet$feedID() {
        return feedID;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public String realmGet$metadata() {
        return metadata;
    }

    @Override
    public void realmSet$URLString(String URLString) {
        this.URLString = URLString;
    }

    @Override
    public void realmSet$feedID(String feedID) {
        this.feedID = feedID;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

}
