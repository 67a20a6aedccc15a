/*
 * Read-only queries over stored FeedConversation rows, each run against the Realm passed in.
 */
package com.miveto.speedtopic.realms;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class FeedConversationHelper {

    /**
     * Returns null when no row has that id.
     */
    public static FeedConversation feedConversationWithID(String ID, Realm realm) {
        return realm.where(FeedConversation.class).equalTo("id", ID).findFirst();
    }

    public static long countOfUnreadFeedConversationInRealm(Realm realm) {
        return realm.where(FeedConversation.class).equalTo("readed", false).count();
    }

    /**
     * Picks the newest unread conversation, or the newest overall if none is unread. It then
     * returns that conversation's last comment text, else its feed's body, else an empty string;
     * it returns null only when there are no conversations at all. Example: an unread row with an
     * empty comment text and feed body "hi" returns "hi", even if a read row is newer.
     */
    public static String latestValidFeedMessageTextInRealm(Realm realm) {

        FeedConversation last = null;

        RealmResults<FeedConversation> lastUnreads = realm.where(FeedConversation.class)
                .equalTo("readed", false)
                .findAllSorted("updatedUnixTime", Sort.DESCENDING);

        if (null != lastUnreads && lastUnreads.size() > 0) {
            last = lastUnreads.first();
        } else {
            RealmResults<FeedConversation> allConversations = realm.where(FeedConversation.class).findAllSorted("updatedUnixTime", Sort.DESCENDING);
            if (null != allConversations && allConversations.size() > 0) {
                last = allConversations.first();
            }
        }

        if (null != last) {
            if (!TextUtils.isEmpty(last.realmGet$lastCommentWithName())) {
                return last.realmGet$lastCommentWithName();
            } else if (null != last.realmGet$feed()) {
                return last.realmGet$feed().realmGet$body();
            }
            return "";
        }

        return null;
    }

    /**
     * Rows whose feed is null are left out, and the newest update comes first.
     */
    public static RealmResults<FeedConversation> feedConversationsInRealm(Realm realm) {
        return realm.where(FeedConversation.class).isNotNull("feed").findAllSorted("updatedUnixTime", Sort.DESCENDING);
    }
}
