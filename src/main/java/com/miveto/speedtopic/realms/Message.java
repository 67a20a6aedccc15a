/*
 * Defines a chat message record stored in Realm. Its media type, send state and download state are
 * kept as integer codes that map to the nested enums through rawValue and valueOf. The constructor
 * fills every String field with an empty string, sets the timestamps to the current Unix time in
 * seconds and sets each state to its starting code, while object links stay null. Helper methods
 * build display text from the sender's nickname and the enum placeholders. Deletion runs the
 * attachment step and then removes the object from Realm, whereas
 * updateForDeletedFromServerInRealm keeps the row and rewrites it as an empty, read text message
 * flagged as deleted by its creator.
 */
package com.miveto.speedtopic.realms;

import com.miveto.speedtopic.core.network.FileExtension;
import com.miveto.speedtopic.models.DownloadState;

import io.realm.MessageRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Each public field has a realmGet$/realmSet$ pair, and the numeric state fields hold enum raw
 * codes, not enum values, so readers convert them with the nested valueOf methods.
 */
public class Message extends RealmObject implements MessageRealmProxyInterface {
    public String messageID;

    /**
     * Created, updated and arrival times are Unix seconds, because the constructor divides
     * System.currentTimeMillis() by 1000.
     */
    public long createdUnixTime;
    public long updatedUnixTime;
    public long arrivalUnixTime;

    /**
     * Holds a MessageMediaType raw code from 0 to 7; a code outside that range maps to null
     * through MessageMediaType.valueOf.
     */
    public int mediaType;

    public MediaMetaData mediaMetaData;
    public Coordinate coordinate;

    //Text
    public String textContent;
    public OpenGraphInfo openGraphInfo;
    public boolean openGraphDetected;

    //Image / Video / Audio / Sticker
    public String attachmentURLString;
    public String localAttachmentName;
    public String thumbnailURLString;
    public String localThumbnailName;

    //Attachment
    public String attachmentID;
    /**
     * Unix seconds; a new message gets its construction time plus 518400 seconds (86400 × 6).
     */
    public long attachmentExpiresUnixTime;
    /**
     * Holds a DownloadState raw code and starts at DownloadState.NoDownload.
     */
    public int downloadState;

    /**
     * Holds a MessageSendState raw code; unknown codes read back as NotSend through
     * MessageSendState.valueOf.
     */
    public int sendState;

    public Conversation conversation;

    /**
     * Separate from the Read send state, although updateForDeletedFromServerInRealm sets both
     * together.
     */
    public boolean readed;
    public boolean mediaPlayed;

    public MessageQuoteObject quoteObject;
    public boolean hidden;
    public boolean deletedByCreator;
    /**
     * Sender link read by nicknameWithTextContent; when it is null, the text is shown without a
     * name prefix.
     */
    public User fromFriend;



    /**
     * The mediaMetaData, coordinate, openGraphInfo, conversation, quoteObject and fromFriend links
     * are not set here, so they stay null until assigned.
     */
    public Message() {

        this.realmSet$messageID("");
        // Each timestamp reads the clock on its own, and integer division drops the milliseconds,
        // so 1,234,999 ms becomes 1234 s. The three values can differ by one second if a second
        // boundary passes between the calls.
        this.realmSet$createdUnixTime(System.currentTimeMillis() / 1000);
        this.realmSet$updatedUnixTime(System.currentTimeMillis() / 1000);
        this.realmSet$arrivalUnixTime(System.currentTimeMillis() / 1000);

        //MediaData
        this.realmSet$mediaType(MessageMediaType.Text.rawValue());
        this.realmSet$textContent("");
        this.realmSet$openGraphDetected(false);
        this.realmSet$attachmentURLString("");
        this.realmSet$localAttachmentName("");
        this.realmSet$thumbnailURLString("");
        this.realmSet$localThumbnailName("");
        this.realmSet$attachmentID("");
        // attachments expire after six days
        this.realmSet$attachmentExpiresUnixTime(System.currentTimeMillis() / 1000 + (86400 * 6));
        this.realmSet$downloadState(DownloadState.NoDownload.rawValue());

        //Status
        this.realmSet$sendState(MessageSendState.NotSend.rawValue());

        this.realmSet$readed(false);
        this.realmSet$mediaPlayed(false);
        this.realmSet$hidden(false);
        this.realmSet$deletedByCreator(false);
    }

    //recallMessage
    public String recalledTextContent() {
        // Returns a fixed text joined from two escaped constants; it reads no field of the
        // message, so the result is the same for every sender and content.
        String name = "\u5bf9\u65b9";
        return name + "\u64a4\u56de\u4e86\u4e00\u6761\u6d88\u606f";
    }

    //Text
    public String nicknameWithTextContent() {
        // Falls back to the bare text when there is no sender or the sender has no nickname;
        // otherwise it adds the nickname as a prefix, so nickname "N" and text "hi" give "N: hi".
        if (this.realmGet$fromFriend() == null) return this.realmGet$textContent();
        String nickname = this.realmGet$fromFriend().realmGet$nickname();
        if (nickname == null) return this.realmGet$textContent();
        return nickname + ": "+ this.realmGet$textContent();
    }

    public boolean isReal() {
        // Only SectionDate rows (code 6) are treated as not real; every other code, including
        // unknown ones, returns true.
        return (this.realmGet$mediaType() != MessageMediaType.SectionDate.rawValue());
    }

    //DeleteWithfile
    public void deleteAttachmentInRealm(Realm realm) {

    }

    //Delete
    public void deleteInRealm(Realm realm) {
        //FileDelete
        this.deleteAttachmentInRealm(realm);

        //ModelDelete
        this.deleteFromRealm();
    }

    /**
     * Send progress stored in sendState as codes 0 to 3.
     */
    public enum MessageSendState{
        NotSend(0),
        Failed(1),
        Successed(2),
        Read(3);
        private int value;
        private MessageSendState(int value) {
            this.value = value;
        }

        public int rawValue() {
            return this.value;
        }

        /**
         * Overloads the enum's built-in valueOf(String); any code other than 0 to 3, such as -1 or
         * 9, falls back to NotSend instead of failing.
         */
        public static MessageSendState valueOf(int value) {
            switch (value) {
                case 0:
                    return NotSend;
                case 1:
                    return Failed;
                case 2:
                    return Successed;
                case 3:
                    return Read;
                default:
                    return NotSend;
            }

        }

        public String description() {
            switch (this) {
                case NotSend:
                    return "NotSend";
                case Failed:
                    return "Failed";
                // The label for Successed is "Sent", so description() does not always match the
                // constant's name.
                case Successed:
                    return "Sent";
                case Read:
                    return "Read";
                default:
                    return "";
            }
        }
    }

    //deleteMessage
    public void updateForDeletedFromServerInRealm(Realm realm) {
        // Keeps the row but rewrites it: it flags the message as deleted by its creator and runs
        // the attachment step, then marks it read and resets its text and media type.
        this.realmSet$deletedByCreator(true);
        this.deleteAttachmentInRealm(realm);

        // Read (3) is the highest send code, so a message deleted by the server counts as both
        // delivered and read.
        this.realmSet$sendState(MessageSendState.Read.rawValue());
        this.realmSet$readed(true);
        this.realmSet$textContent("");
        this.realmSet$mediaType(MessageMediaType.Text.rawValue());
    }

    /**
     * Media kind stored in mediaType as codes 0 to 7; SectionDate is the only kind that isReal
     * reports as not real.
     */
    public enum MessageMediaType {
        Text(0),
        Image(1),
        Video(2),
        Audio(3),
        Sticker(4),
        Location(5),
        SectionDate(6),
        SocialWork(7);

        private int value = 0;
        MessageMediaType(int value) {
            this.value = value;
        }

        public int rawValue() {
            return this.value;
        }

        /**
         * Unlike MessageSendState.valueOf, an unknown code returns null here, so callers must
         * check for null before calling description, fileExtension or placeholder.
         */
        public static MessageMediaType valueOf(int value) {
            switch (value) {
                case 0:
                    return Text;
                case 1:
                    return Image;
                case 2:
                    return Video;
                case 3:
                    return Audio;
                case 4:
                    return Sticker;
                case 5:
                    return Location;
                case 6:
                    return SectionDate;
                case 7:
                    return SocialWork;
                default:
                    return null;
            }
        }

        public String description() {
            switch (this) {
                case Text:
                    return "text";
                case Image:
                    return "image";
                case Video:
                    return "video";
                case Audio:
                    return "audio";
                case Sticker:
                    return "sticker";
                case Location:
                    return "location";
                case SectionDate:
                    return "sectionDate";
                case SocialWork:
                    return "socialWork";
                default:
                    return "";
            }
        }

        /**
         * Only Image, Video and Audio have a file extension (JPEG, MP4 and AMR); every other kind
         * returns null.
         */
        public FileExtension fileExtension(){
            switch (this) {
                case Image:
                    return FileExtension.JPEG;
                case Video:
                    return FileExtension.MP4;
                case Audio:
                    return FileExtension.AMR;
                default:
                    return null;
            }
        }

        /**
         * Text returns null and Sticker returns the literal "[Sticker]"; SectionDate has no case
         * and takes the default string, while the other kinds return escaped constants wrapped in
         * brackets.
         */
        public String placeholder() {
            switch (this) {
                case Text:
                    return null;
                case Image:
                    return "[\u56fe\u7247]";
                case Video:
                    return "[\u89c6\u9891]";
                case Audio:
                    return "[\u8bed\u97f3]";
                case Sticker:
                    return "[Sticker]";
                case Location:
                    return "[\u4f4d\u7f6e]";
                case SocialWork:
                    return "[\u4f5c\u54c1\u66f4\u65b0]";
                default:
                    return "\u6ca1\u6709\u672a\u8bfb\u6d88\u606f";
            }
        }
    }

    //getter/setter
    public String realmGet$messageID() {
        // Each accessor reads or writes its field directly, with no conversion or check.
        return messageID;
    }
    public long realmGet$createdUnixTime(){
        return createdUnixTime;
    }
    public long realmGet$updatedUnixTime(){
        return updatedUnixTime;
    }
    public long realmGet$arrivalUnixTime() {
        return arrivalUnixTime;
    }
    public int realmGet$mediaType() {
        return mediaType;
    }
    public MediaMetaData realmGet$mediaMetaData() {
        return mediaMetaData;
    }
    public String realmGet$textContent() {
        return textContent;
    }
    public OpenGraphInfo realmGet$openGraphInfo() {
        return openGraphInfo;
    }
    public boolean realmGet$openGraphDetected() {
        return openGraphDetected;
    }
    public String realmGet$attachmentURLString() {
        return attachmentURLString;
    }
    public String realmGet$localAttachmentName() {
        return localAttachmentName;
    }
    public String realmGet$thumbnailURLString() {
        return thumbnailURLString;
    }
    public String realmGet$localThumbnailName() {
        return localThumbnailName;
    }
    public String realmGet$attachmentID(){
        return attachmentID;
    }
    public long realmGet$attachmentExpiresUnixTime() {
        return attachmentExpiresUnixTime;
    }
    public int realmGet$downloadState(){
        return downloadState;
    }
    public int realmGet$sendState() {
        return sendState;
    }
    public Conversation realmGet$conversation() {
        return conversation;
    }
    public boolean realmGet$readed() {
        return readed;
    }
    public boolean realmGet$mediaPlayed(){
        return mediaPlayed;
    }
    public MessageQuoteObject realmGet$quoteObject() {
        return quoteObject;
    }
    public boolean realmGet$hidden() {
        return hidden;
    }
    public boolean realmGet$deletedByCreator() {
        return deletedByCreator;
    }
    public User realmGet$fromFriend() {
        return fromFriend;
    }
    public Coordinate realmGet$coordinate() { return coordinate; }

    public void realmSet$createdUnixTime(long createdUnixTime) {
        this.createdUnixTime = createdUnixTime;
    }

    public void realmSet$updatedUnixTime(long updatedUnixTime) {
        this.updatedUnixTime = updatedUnixTime;
    }

    public void realmSet$messageID(String messageID) {
        this.messageID = messageID;
    }

    public void realmSet$arrivalUnixTime(long arrivalUnixTime) {
        this.arrivalUnixTime = arrivalUnixTime;
    }

    /**
     * Accepts any int, so a value outside 0 to 7 can be stored; isReal then returns true for it
     * and MessageMediaType.valueOf yields null.
     */
    public void realmSet$mediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void realmSet$mediaMetaData(MediaMetaData mediaMetaData) {
        this.mediaMetaData = mediaMetaData;
    }

    public void realmSet$textContent(String textContent) {
        this.textContent = textContent;
    }

    public void realmSet$openGraphInfo(OpenGraphInfo openGraphInfo) {
        this.openGraphInfo = openGraphInfo;
    }

    public void realmSet$openGraphDetected(boolean openGraphDetected) {
        this.openGraphDetected = openGraphDetected;
    }

    public void realmSet$attachmentURLString(String attachmentURLString) {
        this.attachmentURLString = attachmentURLString;
    }

    public void realmSet$localAttachmentName(String localAttachmentName) {
        this.localAttachmentName = localAttachmentName;
    }

    public void realmSet$thumbnailURLString(String thumbnailURLString) {
        this.thumbnailURLString = thumbnailURLString;
    }

    public void realmSet$localThumbnailName(String localThumbnailName) {
        this.localThumbnailName = localThumbnailName;
    }

    public void realmSet$attachmentID(String attachmentID) {
        this.attachmentID = attachmentID;
    }

    public void realmSet$attachmentExpiresUnixTime(long attachmentExpiresUnixTime) {
        this.attachmentExpiresUnixTime = attachmentExpiresUnixTime;
    }

    public void realmSet$downloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Any int is accepted; codes outside 0 to 3 read back as NotSend through
     * MessageSendState.valueOf.
     */
    public void realmSet$sendState(int sendState) {
        this.sendState = sendState;
    }

    public void realmSet$conversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void realmSet$readed(boolean readed) {
        this.readed = readed;
    }

    public void realmSet$mediaPlayed(boolean mediaPlayed) {
        this.mediaPlayed = mediaPlayed;
    }

    public void realmSet$quoteObject(MessageQuoteObject quoteObject) {
        this.quoteObject = quoteObject;
    }

    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void realmSet$deletedByCreator(boolean deletedByCreator) {
        this.deletedByCreator = deletedByCreator;
    }

    public void realmSet$fromFriend(User fromFriend) {
        this.fromFriend = fromFriend;
    }

    /**
     * The constructor does not set the coordinate link, so it stays null until this setter runs.
     */
    public void realmSet$coordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }
}
