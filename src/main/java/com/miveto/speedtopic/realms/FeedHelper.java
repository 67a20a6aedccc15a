/*
 * Writes parsed feeds into Realm and finds stored feeds by id. saveTopicFeed takes an unmanaged
 * Feed from Feed.parse, reuses or creates the stored row with the same feedID, and overwrites its
 * fields and child objects. Because it calls copyToRealm, it has to run inside a write
 * transaction.
 */
package com.miveto.speedtopic.realms;

import io.realm.Realm;
import io.realm.RealmList;

public class FeedHelper {
    /**
     * Returns null when no stored feed has this id.
     */
    public static Feed feedWithFeedID(String feedID, Realm realm) {
        return realm.where(Feed.class).equalTo("feedID", feedID).findFirst();
    }

    public static Feed saveTopicFeed(Feed parsedFeed, Realm realm) {
        Feed realmFeed = FeedHelper.feedWithFeedID(parsedFeed.realmGet$feedID(), realm);
        // A new row gets only the id and the creation time up front, and the rest is copied below,
        // so an existing row keeps its original creation time.
        if (null == realmFeed) {
            Feed newFeed  = new Feed();
            newFeed.realmSet$feedID(parsedFeed.realmGet$feedID());
            newFeed.realmSet$createdUnixTime(parsedFeed.realmGet$createdUnixTime());
            realmFeed = realm.copyToRealm(newFeed);
        }

        realmFeed.realmSet$kind(parsedFeed.realmGet$kind());
        realmFeed.realmSet$body(parsedFeed.realmGet$body());
        realmFeed.realmSet$updatedUnixTime(parsedFeed.realmGet$updatedUnixTime());
        realmFeed.realmSet$allowComment(parsedFeed.realmGet$allowComment());
        realmFeed.realmSet$distance(parsedFeed.realmGet$distance());
        realmFeed.realmSet$commentCount(parsedFeed.realmGet$commentCount());
        realmFeed.realmSet$likeCount(parsedFeed.realmGet$likeCount());
        realmFeed.realmSet$liked(parsedFeed.realmGet$liked());

        User creator = parsedFeed.realmGet$creator();
        if (null != creator) {
            realmFeed.realmSet$creator(UserHelper.cacheUser(creator, realm, false));
        }

        // The old image rows are deleted from Realm, not just unlinked, before fresh copies
        // replace the list, so saving a feed again does not leave orphan attachments.
        realmFeed.realmGet$imageAttachments().deleteAllFromRealm();
        RealmList<ImageAttachment> imageAttachments = new RealmList<>();

        for (ImageAttachment parsedAttachment : parsedFeed.realmGet$imageAttachments()) {
            imageAttachments.add(realm.copyToRealm(parsedAttachment));
        }

        realmFeed.realmSet$imageAttachments(imageAttachments);

        // Audio and location are replaced only when the parsed feed has them; a null value leaves
        // the stored one untouched.
        if (null != parsedFeed.realmGet$audio()) {
            realmFeed.realmSet$audio(realm.copyToRealm(parsedFeed.realmGet$audio()));
        }

        if (null != parsedFeed.realmGet$location()) {
            realmFeed.realmSet$location(realm.copyToRealm(parsedFeed.realmGet$location()));
        }

        OpenGraphInfo openGraphInfo = parsedFeed.realmGet$openGraphInfo();
        if (null != openGraphInfo) {
            // copyToRealmOrUpdate merges into a stored row with the same primary key instead of
            // adding a second one.
            realmFeed.realmSet$openGraphInfo(realm.copyToRealmOrUpdate(openGraphInfo));
        }
        return realmFeed;
    }
}
