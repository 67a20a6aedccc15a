package com.miveto.speedtopic.models;

import com.miveto.speedtopic.realms.Conversation;

/**
 * Who the messages of a conversation go to. Only the conversation type is needed so far; the
 * friend itself is Conversation.withFriend.
 */
public class Recipient {
    public Conversation.ConversationType type;

    public Recipient(Conversation.ConversationType type) {
        this.type = type;
    }
}
