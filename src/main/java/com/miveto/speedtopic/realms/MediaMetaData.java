/*
 * Wraps a single metadata string as a Realm object; data starts as null.
 */
package com.miveto.speedtopic.realms;

import io.realm.MediaMetaDataRealmProxyInterface;
import io.realm.RealmObject;

public class MediaMetaData extends RealmObject implements MediaMetaDataRealmProxyInterface {

    public String data;

    public MediaMetaData() {
        this.realmSet$data(null);
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }
}
