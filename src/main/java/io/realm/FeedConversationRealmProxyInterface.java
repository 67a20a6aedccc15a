/*
 * Declares Realm accessor pairs for a conversation about a feed: its id, a link to the Feed
 * object, the last comment name text, an update time stored as long, and a boolean read flag.
 */
package io.realm;

import com.miveto.speedtopic.realms.Feed;

public interface FeedConversationRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public Feed realmGet$feed();
    public void realmSet$feed(Feed value);
    public String realmGet$lastCommentWithName();
    public void realmSet$lastCommentWithName(String value);
    public long realmGet$updatedUnixTime();
    public void realmSet$updatedUnixTime(long value);
    public boolean realmGet$readed();
    public void realmSet$readed(boolean value);
}
