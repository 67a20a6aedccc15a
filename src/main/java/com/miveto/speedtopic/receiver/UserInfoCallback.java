/*
 * Turns a pending RecentChat into a received ChatMessage once the sender's nickname and avatar
 * arrive. The message is saved under the signed-in user's id together with that sender info. Then
 * one notification is shown with the sender's name and the count passed in at construction.
 */
package com.miveto.speedtopic.receiver;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;
import com.miveto.speedtopic.ui.chat.PendingMessage;
import com.miveto.speedtopic.ui.chat.RecentChat;
import com.miveto.speedtopic.util.NotificationHelper;
import com.miveto.speedtopic.util.SessionManager;

/**
 * get_simple_user 的回复：发送人的昵称和头像。离线消息以此存入与发送人的聊天，并提醒 count 条新消息
 */
class UserInfoCallback extends com.a.a.e.a {
    private final GetuiPushReceiver receiver;
    private final RecentChat chat;
    private final int count;

    UserInfoCallback(GetuiPushReceiver receiver, RecentChat chat, int count) {
        this.receiver = receiver;
        this.chat = chat;
        this.count = count;
    }

    @Override
    public void onSuccess(BaseJson json) {
        SimpleUser sender = SimpleUser.parse(json.getData());
        // The session uid is stored as a string; parseInt throws NumberFormatException if it is
        // empty or not numeric, so a numeric session uid is a precondition.
        int uid = Integer.parseInt(SessionManager.getInstance(receiver.context).getUid());

        ChatMessage message = new ChatMessage();
        message.setSendId(chat.getUserId());
        message.setRecvId(uid);
        message.setStatus(3);
        message.setContent(chat.getLastMessage());
        message.setType(1);
        message.setTime(chat.getTime());
        // Saving comes before the notification, so the chat already holds the message by the time
        // the alert appears.
        new ChatMessageManager(receiver.context, uid).saveMessage(message, sender.nickname, sender.avatar);

        // The alert is the nickname, one space, then the text PendingMessage gives for the raw
        // last message.
        String alert = sender.nickname + " " + new PendingMessage(chat.getLastMessage()).getText();
        NotificationHelper.showNotification(receiver.context, alert, count);
    }
}
