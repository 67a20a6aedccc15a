package com.miveto.speedtopic.realms;

import com.miveto.speedtopic.models.Recipient;

import io.realm.ConversationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.UUID;

/**
 * A chat conversation with one friend. The server has no conversation ids, so ID is made on the
 * device with fakeID(). Timestamps are Unix seconds. No primary key: SendMessageHelper makes
 * conversations with realm.createObject(Conversation.class).
 */
public class Conversation extends RealmObject implements ConversationRealmProxyInterface {

    private String ID;
    private User withFriend;
    /**
     * Holds a ConversationType raw value.
     */
    private int type;
    private int unreadMessagesCount;
    private long updatedUnixTime;
    private Draft draft;

    /**
     * Starts with a random ID, so a conversation nobody gives a fakeID() (SendMessageHelper's
     * createObject) still has one of its own.
     */
    public Conversation() {
        this.realmSet$ID(UUID.randomUUID().toString());
        this.realmSet$type(ConversationType.OneToOne.rawValue());
        this.realmSet$unreadMessagesCount(0);
        this.realmSet$updatedUnixTime(System.currentTimeMillis() / 1000);
    }

    /**
     * The raw values are stored in the type column, so existing numbers must not change.
     */
    public enum ConversationType {
        OneToOne(0),
        Notices(1);

        private int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int rawValue() {
            return this.value;
        }

        /**
         * Unknown raw values return null. This overloads the enum's built-in valueOf(String).
         */
        public static ConversationType valueOf(int value) {
            switch (value) {
                case 0:
                    return OneToOne;
                case 1:
                    return Notices;
                default:
                    return null;
            }
        }
    }

    /**
     * "oneToOne-<userID>" or "notices-<userID>" for a conversation with a known friend, so one
     * friend never gets two conversations of one type. Without a friend a random id is used.
     */
    public String fakeID() {
        ConversationType conversationType = ConversationType.valueOf(realmGet$type());
        if (realmGet$withFriend() == null || conversationType == null) {
            return UUID.randomUUID().toString();
        }
        String prefix = conversationType == ConversationType.OneToOne ? "oneToOne" : "notices";
        return prefix + "-" + realmGet$withFriend().realmGet$userID();
    }

    /**
     * Null when there is no friend or the type is unknown.
     */
    public Recipient recipient() {
        ConversationType conversationType = ConversationType.valueOf(realmGet$type());
        if (realmGet$withFriend() == null || conversationType == null) {
            return null;
        }
        return new Recipient(conversationType);
    }

    /**
     * The newest real message (not a SectionDate row, not hidden), or null when there is none.
     */
    public Message latestValidMessage(Realm realm) {
        RealmResults<Message> messages = realm.where(Message.class)
                .equalTo("conversation.ID", realmGet$ID())
                .notEqualTo("mediaType", Message.MessageMediaType.SectionDate.rawValue())
                .equalTo("hidden", false)
                .findAllSorted("createdUnixTime", Sort.DESCENDING);
        if (messages.isEmpty()) {
            return null;
        }
        return messages.first();
    }

    @Override
    public User realmGet$withFriend() {
        return withFriend;
    }

    @Override
    public void realmSet$withFriend(User withFriend) {
        this.withFriend = withFriend;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public int realmGet$unreadMessagesCount() {
        return unreadMessagesCount;
    }

    @Override
    public void realmSet$unreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    @Override
    public long realmGet$updatedUnixTime() {
        return updatedUnixTime;
    }

    @Override
    public void realmSet$updatedUnixTime(long updatedUnixTime) {
        this.updatedUnixTime = updatedUnixTime;
    }

    @Override
    public Draft realmGet$draft() {
        return draft;
    }

    @Override
    public void realmSet$draft(Draft draft) {
        this.draft = draft;
    }

    @Override
    public String realmGet$ID() {
        return ID;
    }

    @Override
    public void realmSet$ID(String ID) {
        this.ID = ID;
    }
}
