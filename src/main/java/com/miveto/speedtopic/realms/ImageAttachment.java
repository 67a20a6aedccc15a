/*
 * Stores one image of an image feed as a Realm object: the full image URL and the server's
 * metadata string. Feed.parse creates one for each valid attachment entry, and FeedHelper copies
 * them into Realm.
 */
package com.miveto.speedtopic.realms;

import io.realm.ImageAttachmentRealmProxyInterface;
import io.realm.RealmObject;

public class ImageAttachment extends RealmObject implements ImageAttachmentRealmProxyInterface {

    /**
     * Full URL from DkURLHelper.imageURL, not the raw file path.
     */
    public String URLString;
    public String metadata;

    public ImageAttachment() {
        this.realmSet$URLString("");
        this.realmSet$metadata("");
    }

    @Override
    public String realmGet$URLString() {
        return URLString;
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
    public void realmSet$metadata(String metadata) {
        this.metadata = metadata;
    }

}
