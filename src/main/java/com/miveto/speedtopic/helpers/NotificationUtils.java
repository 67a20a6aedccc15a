/*
 * Posts and removes chat notifications, keeping one stable notification ID per conversation in a
 * Realm NotificationInfo row keyed by the message type and the conversation ID.
 * showChatNotification skips posting when the message screen is active, or, for ordinary chats,
 * when that conversation is open. Otherwise it builds the text and a PendingIntent routed through
 * NotificationControllerActivity, then cancels and reposts under the stored ID.
 * cancelChatNotification deletes the row and cancels by its ID. The NotificationManager is fetched
 * lazily from the application and kept in a static field.
 */
package com.miveto.speedtopic.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.NotificationInfo;
import com.miveto.speedtopic.receivers.GetuiPushReceiver;
import com.miveto.speedtopic.ui.FragmentMessage;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.NotificationControllerActivity;
import com.miveto.speedtopic.ui.chat.ChatActivity;

import io.realm.Realm;

public class NotificationUtils {
    public static NotificationManager notificationMgr;

    public static void cancelAllNotification() {
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) MfApplication.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        notificationMgr.cancelAll();
    }

    /**
     * When no NotificationInfo row exists yet, one is added with copyToRealm on the given realm.
     * Realm requires that call to run inside a write transaction the caller has opened.
     */
    public static void showChatNotification(Context context, Conversation conversation, Realm realm) {
        // Notices conversations open the notices page and are suppressed only by
        // FragmentMessage.isActive, not by the open chat.
        boolean goodnightMode = (conversation.realmGet$type() == Conversation.ConversationType.Notices.rawValue());
        if (goodnightMode) {
            if (FragmentMessage.isActive)
                return;
        } else {
            if (ChatActivity.chattingConversationID.equals(conversation.realmGet$ID())
                    || FragmentMessage.isActive)
                return;
        }
        // Shows the unread count when it is positive and otherwise 1; for example, 0 unread reads
        // as 1 new message.
        int newMessageCount = 1;
        if (conversation.realmGet$unreadMessagesCount() > 0) {
            newMessageCount = conversation.realmGet$unreadMessagesCount();
        }
        String friendName = "unknown";
        if (conversation.realmGet$withFriend() != null) {
            friendName = conversation.realmGet$withFriend().realmGet$nickname();
        }
        // notification
        String tickerStr = context.getResources().getString(R.string.notification_chat_ticker);
        String title = context.getResources().getString(R.string.notification_chat_title);
        String content = context.getResources().getString(R.string.notification_chat_content,
                friendName, newMessageCount);
        // NotificationInfo
        int notifyId;
        // The same conversation always maps to the same notifyId, so a newer notification replaces
        // the older one instead of stacking.
        String keyString = NotificationInfo.keyString(GetuiPushReceiver.RemoteNotificationType.Message, conversation.realmGet$ID());
        NotificationInfo info = realm.where(NotificationInfo.class).equalTo("keyString", keyString)
                .findFirst();
        if (info != null) {
            notifyId = info.realmGet$notifyId();
        } else {
            notifyId = NotificationInfo.createUniqueNotifyId();
            info = new NotificationInfo();
            info.realmSet$notifyId(notifyId);
            info.realmSet$keyString(keyString);
            realm.copyToRealm(info);
        }
        // pendingIntent
        Intent targetIntent;
        if (goodnightMode) {
            targetIntent = new Intent(context, NotificationControllerActivity.class);
            targetIntent.putExtra(MainActivity.KEY_TARGET_PAGE, MainActivity.TARGET_PAGE_NOTICES);
        } else {
            targetIntent = ChatActivity.createIntent(context, conversation.realmGet$ID());
            // setClass sends the chat intent to NotificationControllerActivity but keeps the
            // extras that ChatActivity.createIntent set.
            targetIntent.setClass(context, NotificationControllerActivity.class);
            targetIntent.putExtra(MainActivity.KEY_TARGET_PAGE, MainActivity.TARGET_PAGE_CHAT);
        }
        // Using notifyId as the request code gives each conversation its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces stale extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Notification
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_notification)
                .setTicker(tickerStr)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setContentIntent(pendingIntent)
                .build();
        // Turns on the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        // cancel if already existed
        cancelNotificationByID(notifyId);
        // send notification
        showNotification(notifyId, notification);
    }

    /**
     * Uses its own Realm and transaction. If no row exists, notifyId stays 0 and cancel(0) is
     * still called.
     */
    public static void cancelChatNotification(Conversation conversation) {
        Realm realm = Realm.getDefaultInstance();
        String keyString = NotificationInfo.keyString(GetuiPushReceiver.RemoteNotificationType.Message, conversation.realmGet$ID());
        NotificationInfo info = realm.where(NotificationInfo.class).equalTo("keyString", keyString)
                .findFirst();
        int notifyId = 0;
        if (info != null) {
            notifyId = info.realmGet$notifyId();
            realm.beginTransaction();
            info.deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();
        // cancel notification
        cancelNotificationByID(notifyId);
    }

    public static void cancelNotificationByID(int notifyID) {
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) MfApplication.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        notificationMgr.cancel(notifyID);
    }

    public static void showNotification(int notifyID, Notification notification) {
        if (notificationMgr == null) {
            notificationMgr = (NotificationManager) MfApplication.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        notificationMgr.notify(notifyID, notification);
    }
}
