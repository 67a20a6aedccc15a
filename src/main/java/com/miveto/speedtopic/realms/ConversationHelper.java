package com.miveto.speedtopic.realms;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class ConversationHelper {

    /**
     * All messages of the conversation, SectionDate rows included, oldest first.
     */
    public static RealmResults<Message> messagesOfConversation(Conversation conversation, Realm realm) {
        return realm.where(Message.class)
                .equalTo("conversation.ID", conversation.realmGet$ID())
                .findAllSorted("createdUnixTime", Sort.ASCENDING);
    }

    /**
     * Unread real messages sent by the friend; my own messages and SectionDate rows never count.
     */
    public static long countOfUnreadMessagesInConversation(Conversation conversation, Realm realm) {
        return realm.where(Message.class)
                .equalTo("conversation.ID", conversation.realmGet$ID())
                .equalTo("readed", false)
                .notEqualTo("mediaType", Message.MessageMediaType.SectionDate.rawValue())
                .notEqualTo("fromFriend.friendState", User.UserFriendState.Me.rawValue())
                .count();
    }
}
