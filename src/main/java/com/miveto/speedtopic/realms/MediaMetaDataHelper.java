/*
 * Turns a metadata string into a new managed MediaMetaData row.
 */
package com.miveto.speedtopic.realms;

import io.realm.Realm;

public class MediaMetaDataHelper {

    /**
     * Null or empty input returns null without touching Realm. Otherwise createObject adds a row,
     * so the call needs an open write transaction.
     */
    public static MediaMetaData mediaMetaDataFromString(String metaDataString, Realm realm) {

        MediaMetaData mediaMetaData = null;

        if (metaDataString != null && !metaDataString.isEmpty()) {
            mediaMetaData = realm.createObject(MediaMetaData.class);
            mediaMetaData.realmSet$data(metaDataString);
        }

        return mediaMetaData;
    }
}
