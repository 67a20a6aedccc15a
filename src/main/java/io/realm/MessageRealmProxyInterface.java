/*
 * Declares the accessor pairs a Realm-managed message exposes: each realmGet$ reads one stored
 * field and the matching realmSet$ writes it, named after the model's fields. Scalars use Java
 * primitives, strings may be null, and the link fields take objects from the app's realms package.
 */
package io.realm;

import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Coordinate;
import com.miveto.speedtopic.realms.MediaMetaData;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.realms.OpenGraphInfo;
import com.miveto.speedtopic.realms.User;

/**
 * Each stored field of a message has one getter and one setter. mediaMetaData, coordinate,
 * openGraphInfo, conversation, quoteObject and fromFriend are links and may be null.
 */
public interface MessageRealmProxyInterface {
    /**
     * Accessor names follow the stored field names, so renaming a pair changes the Realm schema
     * and needs a migration.
     */
    public String realmGet$messageID();
    public void realmSet$messageID(String value);
    /**
     * The three time fields are plain longs; this interface fixes no unit for them.
     */
    public long realmGet$createdUnixTime();
    public void realmSet$createdUnixTime(long value);
    public long realmGet$updatedUnixTime();
    public void realmSet$updatedUnixTime(long value);
    public long realmGet$arrivalUnixTime();
    public void realmSet$arrivalUnixTime(long value);
    /**
     * mediaType, downloadState and sendState are raw ints, so any mapping to named states happens
     * outside this interface.
     */
    public int realmGet$mediaType();
    public void realmSet$mediaType(int value);
    /**
     * Setting a link to null clears only the link; the linked object stays in the Realm.
     */
    public MediaMetaData realmGet$mediaMetaData();
    public void realmSet$mediaMetaData(MediaMetaData value);
    public Coordinate realmGet$coordinate();
    public void realmSet$coordinate(Coordinate value);
    public String realmGet$textContent();
    public void realmSet$textContent(String value);
    public OpenGraphInfo realmGet$openGraphInfo();
    public void realmSet$openGraphInfo(OpenGraphInfo value);
    public boolean realmGet$openGraphDetected();
    public void realmSet$openGraphDetected(boolean value);
    public String realmGet$attachmentURLString();
    public void realmSet$attachmentURLString(String value);
    public String realmGet$localAttachmentName();
    public void realmSet$localAttachmentName(String value);
    public String realmGet$thumbnailURLString();
    public void realmSet$thumbnailURLString(String value);
    public String realmGet$localThumbnailName();
    public void realmSet$localThumbnailName(String value);
    public String realmGet$attachmentID();
    public void realmSet$attachmentID(String value);
    public long realmGet$attachmentExpiresUnixTime();
    public void realmSet$attachmentExpiresUnixTime(long value);
    public int realmGet$downloadState();
    public void realmSet$downloadState(int value);
    public int realmGet$sendState();
    public void realmSet$sendState(int value);
    public Conversation realmGet$conversation();
    public void realmSet$conversation(Conversation value);
    /**
     * readed is the stored name as it stands and must match the model field.
     */
    public boolean realmGet$readed();
    public void realmSet$readed(boolean value);
    public boolean realmGet$mediaPlayed();
    public void realmSet$mediaPlayed(boolean value);
    public MessageQuoteObject realmGet$quoteObject();
    public void realmSet$quoteObject(MessageQuoteObject value);
    public boolean realmGet$hidden();
    public void realmSet$hidden(boolean value);
    public boolean realmGet$deletedByCreator();
    public void realmSet$deletedByCreator(boolean value);
    /**
     * fromFriend links to a User, the type whose accessors UserRealmProxyInterface declares.
     */
    public User realmGet$fromFriend();
    public void realmSet$fromFriend(User value);
}
