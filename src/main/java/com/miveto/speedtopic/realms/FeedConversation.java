/*
 * Tracks a conversation about a feed as a Realm object: which feed it concerns, the latest comment
 * text, when it was last updated and whether it has been read. FeedConversationHelper queries
 * these rows by id, by the read flag and by updatedUnixTime.
 */
package com.miveto.speedtopic.realms;

import io.realm.FeedConversationRealmProxyInterface;
import io.realm.RealmObject;

public class FeedConversation extends RealmObject implements FeedConversationRealmProxyInterface {

    public String id;
    /**
     * Preview text; the helper prefers it over the feed body when it is not empty.
     */
    public String lastCommentWithName;
    /**
     * May be null; feedConversationsInRealm leaves out rows without a feed.
     */
    public Feed feed;
    /**
     * Seconds since the epoch; the helper sorts on it, newest first.
     */
    public long updatedUnixTime;
    /**
     * False marks the conversation as unread and counts it in
     * countOfUnreadFeedConversationInRealm.
     */
    public boolean readed;

    public FeedConversation() {
        this.realmSet$id("");
        this.realmSet$lastCommentWithName("");
        this.realmSet$readed(false);
        this.realmSet$updatedUnixTime(System.currentTimeMillis() / 1000);
    }

    @Override
    public Feed realmGet$feed() {
        return feed;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$lastCommentWithName() {
        return lastCommentWithName;
    }

    @Override
    public boolean realmGet$readed() {
        return readed;
    }

    @Override
    public long realmGet$updatedUnixTime() {
        return updatedUnixTime;
    }

    @Override
    public void realmSet$feed(Feed feed) {
        this.feed = feed;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$lastCommentWithName(String lastCommentWithName) {
        this.lastCommentWithName = lastCommentWithName;
    }

    @Override
    public void realmSet$readed(boolean readed) {
        this.readed = readed;
    }

    @Override
    public void realmSet$updatedUnixTime(long updatedUnixTime) {
        this.updatedUnixTime = updatedUnixTime;
    }

}
