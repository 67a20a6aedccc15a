/*
 * Declares the Realm accessor pairs for every stored field of a feed item. Counts, times, flags,
 * kind, body and distance are plain values read and written directly. Audio, creator, location and
 * Open Graph info are single links to other Realm objects, and image attachments are a RealmList.
 * A feed therefore ties together FeedAudio, User, FeedLocation, OpenGraphInfo and ImageAttachment
 * records.
 */
package io.realm;

import com.miveto.speedtopic.realms.FeedAudio;
import com.miveto.speedtopic.realms.FeedLocation;
import com.miveto.speedtopic.realms.ImageAttachment;
import com.miveto.speedtopic.realms.OpenGraphInfo;
import com.miveto.speedtopic.realms.User;

public interface FeedRealmProxyInterface {
    public String realmGet$feedID();
    public void realmSet$feedID(String value);
    public String realmGet$topicID();
    public void realmSet$topicID(String value);
    /**
     * Creation and update times are separate long values, so each can be set without changing the
     * other.
     */
    public long realmGet$createdUnixTime();
    public void realmSet$createdUnixTime(long value);
    public long realmGet$updatedUnixTime();
    public void realmSet$updatedUnixTime(long value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public String realmGet$body();
    public void realmSet$body(String value);
    /**
     * Image attachments form an ordered RealmList, so a feed can hold zero or many of them, and
     * the setter takes a whole list.
     */
    public RealmList<ImageAttachment> realmGet$imageAttachments();
    public void realmSet$imageAttachments(RealmList<ImageAttachment> value);
    public boolean realmGet$liked();
    public void realmSet$liked(boolean value);
    public int realmGet$likeCount();
    public void realmSet$likeCount(int value);
    public int realmGet$commentCount();
    public void realmSet$commentCount(int value);
    public double realmGet$distance();
    public void realmSet$distance(double value);
    /**
     * The audio link points at a FeedAudio, which also stores this feed's ID as a String of its
     * own.
     */
    public FeedAudio realmGet$audio();
    public void realmSet$audio(FeedAudio value);
    public User realmGet$creator();
    public void realmSet$creator(User value);
    public FeedLocation realmGet$location();
    public void realmSet$location(FeedLocation value);
    public OpenGraphInfo realmGet$openGraphInfo();
    public void realmSet$openGraphInfo(OpenGraphInfo value);
    /**
     * Deletion is a boolean stored on the record, so a feed marked deleted is still a record these
     * accessors can read.
     */
    public boolean realmGet$deleted();
    public void realmSet$deleted(boolean value);
    public boolean realmGet$allowComment();
    public void realmSet$allowComment(boolean value);
}
