/*
 * Merges message JSON from the server into the local Realm store, and reads media metadata back
 * out of stored messages. syncMessageWithMessageInfo is the entry point. It parses the sender and
 * finds or creates the Message by ID. It then attaches the message to a one-to-one Conversation,
 * creating one if none exists, and may insert a section-date marker before it. Next it calls
 * recordMessageWithMessageID to copy the content fields, broadcasts when the conversation is new,
 * shows a notification, and passes the stored IDs to a FurtherAction callback. Objects are created
 * and changed through the Realm passed in, so callers must hold a write transaction on it.
 */
package com.miveto.speedtopic.realms;

import android.content.Intent;
import android.text.TextUtils;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.core.network.UploadedAttachment;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.MediaMeta;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    private static final String TAG = MessageHelper.class.getSimpleName();

    /**
     * Tells sync whether a message comes from fetching newer or older history; only New changes
     * behaviour, through the timestamp adjustment in syncMessageWithMessageInfo.
     */
    public enum MessageAge {
        Old("old"),
        New("new");

        private String value;

        MessageAge(String value) {
            this.value = value;
        }

        /**
         * Maps only the literal strings "old" and "new" and returns null for anything else; a null
         * argument throws NullPointerException, because a switch on a String dereferences it.
         */
        public static MessageAge parse(String string) {
            MessageAge type = null;
            switch (string) {
                case "old":
                    type = MessageAge.Old;
                    break;
                case "new":
                    type = MessageAge.New;
                    break;
                default:
                    break;
            }

            return type;
        }
    }

    /**
     * Returns the first stored Message with a matching messageID; a null or empty ID returns null
     * without running a query, and an unknown ID also gives null.
     */
    public static Message messageWithMessageID(String messageID, Realm realm) {
        Message message = null;

        if (messageID != null && !messageID.isEmpty()) {
            message = realm.where(Message.class).equalTo("messageID", messageID).findFirst();
        }

        return message;
    }

    /**
     * Needs a non-empty "id" and a non-empty "sender" object in messageInfo; if either is missing,
     * it only logs and stores nothing. A non-null furtherAction receives the IDs of what was
     * stored.
     */
    public static void syncMessageWithMessageInfo(JSONObject messageInfo, MessageAge age, Realm realm, FurtherAction furtherAction) {

        LogUtil.d(TAG, "同步处理消息到本地");

        String messageID = messageInfo.optString("id", "");
        JSONObject senderInfo = messageInfo.optJSONObject("sender");

        User fromUser = null;
        if (senderInfo != null && senderInfo.length() > 0) {
            fromUser = User.parse(senderInfo);
        }

        if (!messageID.isEmpty() && fromUser != null) {

            Message message = MessageHelper.messageWithMessageID(messageID, realm);

            boolean deletedFromServer = messageInfo.optBoolean("deleted", false);

            // When the server reports a message from the current user as deleted and a local copy
            // exists, that copy is removed outright. Other deletions fall through and are marked
            // later, in recordMessageWithMessageID.
            if (deletedFromServer && fromUser.realmGet$userID().equals(UserSharedPreferencesUtil.getInstance().getUserID()) && message != null) {

                message.deleteInRealm(realm);

            } else {

                // Only unseen IDs get a new object; an existing Message keeps its stored
                // createdUnixTime and is just re-linked and updated below.
                if (message == null) {

                    message = new Message();
                    message.realmSet$messageID(messageID);

                    // A missing or zero created_at leaves whatever timestamp the Message
                    // constructor sets.
                    long createdUnixTime = messageInfo.optLong("created_at", 0);
                    if (createdUnixTime != 0) {
                        message.realmSet$createdUnixTime(createdUnixTime);
                    }

                    switch (age) {
                        case New: {
                            // For newly arrived messages, moves the timestamp past the newest
                            // stored message so this one sorts last. Example: the newest stored
                            // message is at 1000 and this one says 990, so it becomes 1001. A
                            // timestamp already at or above 1000 is kept.
                            RealmResults<Message> sortedMsgs = realm.where(Message.class).findAllSorted("createdUnixTime", Sort.DESCENDING);
                            if (sortedMsgs != null && !sortedMsgs.isEmpty()) {
                                Message msg = sortedMsgs.first();
                                if (message.realmGet$createdUnixTime() < msg.realmGet$createdUnixTime()) {
                                    LogUtil.d(TAG, "before newMessage.createdUnixTime: " + message.realmGet$createdUnixTime());
                                    message.realmSet$createdUnixTime(msg.realmGet$createdUnixTime() + 1);
                                    LogUtil.d(TAG, "adjust newMessage.createdUnixTime: " + message.realmGet$createdUnixTime());
                                }
                            }
                            break;
                        }
                        case Old:
                            break;
                    }

                    // copyToRealm returns the managed copy, and the setters below must act on that
                    // copy, hence the reassignment.
                    message = realm.copyToRealm(message);
                }

                if (message != null) {
                    // The User returned by cacheUser is the stored instance, and that is what the
                    // message links to.
                    fromUser = UserHelper.cacheUser(fromUser, realm, false);
                    message.realmSet$fromFriend(fromUser);

                    String toType = messageInfo.optString("recipient_type", "");
                    if ("Circle".equals(toType)) {
                    }

                    Conversation conversation = null;
                    User conversationWithFriend = null;
                    // A message from someone else belongs to the sender's conversation. A message
                    // sent by the current user belongs to the recipient's conversation, found
                    // through recipient_id among the cached users.
                    if (!fromUser.realmGet$userID().equals(UserSharedPreferencesUtil.getInstance().getUserID())) {
                        conversationWithFriend = fromUser;
                        conversation = fromUser.conversation(realm);
                    } else {
                        String conversationWithFriendUserID = messageInfo.optString("recipient_id", "");
                        if (!conversationWithFriendUserID.isEmpty()) {
                            conversationWithFriend = UserHelper.userWithUserID(conversationWithFriendUserID, realm);
                            if (conversationWithFriend != null) {
                                conversation = conversationWithFriend.conversation(realm);
                            }
                        }
                    }

                    boolean isNewConversation = false;
                    // With no existing conversation, a one-to-one conversation keyed by fakeID()
                    // is created. If the recipient was not found, withFriend stays null.
                    if (conversation == null) {
                        conversation = new Conversation();
                        conversation.realmSet$type(Conversation.ConversationType.OneToOne.rawValue());
                        conversation.realmSet$withFriend(conversationWithFriend);

                        conversation.realmSet$ID(conversation.fakeID());

                        conversation = realm.copyToRealm(conversation);
                        isNewConversation = true;
                    }

                    if (conversation != null) {
                        String messageIDOfDateSection = null;

                        // The conversation's updated time follows this message, including any bump
                        // applied above for New messages.
                        conversation.realmSet$updatedUnixTime(message.realmGet$createdUnixTime());
                        message.realmSet$conversation(conversation);

                        // Runs only after the message is linked to the conversation, so that it
                        // shows up in messagesOfConversation and its predecessor can be found.
                        Message possibleDateMsg = tryCreateSectionDateMessageInConversation(conversation, message, realm);
                        if (possibleDateMsg != null) {
                            Message copiedDateMsg = realm.copyToRealm(possibleDateMsg);
                            messageIDOfDateSection = copiedDateMsg.realmGet$messageID();
                        }

                        // Content is filled in last, because recordMessageWithMessageID looks the
                        // message up by ID and needs it already stored.
                        MessageHelper.recordMessageWithMessageID(messageID, messageInfo, realm);

                        // The broadcast goes out only for a conversation created in this call, not
                        // for every message.
                        if (isNewConversation) {
                            Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
                            MfApplication.getContext().sendBroadcast(intent);
                            LogUtil.d(TAG, "sendBroadcast: " + "android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
                        }

                        NotificationUtils.showChatNotification(MfApplication.getContext(), conversation, realm);

                        // The date-section ID comes before the message ID, matching their
                        // timestamp order.
                        if (furtherAction != null) {
                            if (messageIDOfDateSection != null) {
                                furtherAction.execute(new String[]{messageIDOfDateSection, messageID});
                            } else {
                                furtherAction.execute(new String[]{messageID});
                            }
                        }
                    } else {
                        message.deleteInRealm(realm);
                    }
                }
            }

        } else {

            LogUtil.d(TAG, "messageInfo数据解析有误，请检查消息数据、用户数据是否有误， messageInfo: " + messageInfo);

        }
    }

    /**
     * Builds an unmanaged SectionDate marker when the incoming message is more than 180 seconds
     * after the entry before it in messagesOfConversation; the caller must copy the marker into
     * Realm. Example: previous at 1000 and incoming at 1200 give a distance of 200, which is over
     * 180, so the marker gets ID "sectionDate-1199" and time 1199, just ahead of the incoming
     * message. The method returns null when the message has no predecessor, when the gap is 180 or
     * less, or when that marker ID already exists.
     */
    public static Message tryCreateSectionDateMessageInConversation(Conversation conversation, Message comingMsg, Realm realm) {

        Message message = null;
        RealmResults<Message> msgs = ConversationHelper.messagesOfConversation(conversation, realm);
        // At least two messages are needed for a predecessor to exist; indexOf gives -1 when
        // comingMsg is not in the list, and the idx > 0 check also excludes the first position.
        if (msgs.size() > 1) {
            int idx = msgs.indexOf(comingMsg);
            if (idx > 0) {
                Message previousMessage = msgs.get(idx - 1);
                if (previousMessage != null) {
                    long distance = comingMsg.realmGet$createdUnixTime() - previousMessage.realmGet$createdUnixTime();
                    // 多大的时间间隔才显示一个分割日期
                    long distanceLine = 3 * 60;  // 3min
                    if (distance > distanceLine) {
                        long dateTime = comingMsg.realmGet$createdUnixTime() - 1;
                        String dateMsgID = "sectionDate-" + dateTime;
                        Message existingDateMsg = MessageHelper.messageWithMessageID(dateMsgID, realm);
                        if (existingDateMsg == null) {
                            message = new Message();
                            message.realmSet$messageID(dateMsgID);
                            message.realmSet$conversation(conversation);
                            message.realmSet$mediaType(Message.MessageMediaType.SectionDate.rawValue());
                            message.realmSet$createdUnixTime(dateTime);
                            message.realmSet$arrivalUnixTime(dateTime);
                        }
                    }
                }
            }
        }

        return message;
    }

    /**
     * Copies content from messageInfo into the stored Message with this ID, and does nothing if no
     * such message exists. A deleted flag skips every field update and calls
     * updateForDeletedFromServerInRealm instead.
     */
    public static void recordMessageWithMessageID(String messageID, JSONObject messageInfo, Realm realm) {

        boolean deleted = messageInfo.optBoolean("deleted", false);
        Message message = messageWithMessageID(messageID, realm);

        if (message != null) {
            if (deleted) {
                message.updateForDeletedFromServerInRealm(realm);
            } else {

                User fromFriend = message.realmGet$fromFriend();
                // Every sync marks a message sent by the current user as Read in its send state.
                if (fromFriend != null && fromFriend.realmGet$userID().equals(UserSharedPreferencesUtil.getInstance().getUserID())) {
                    message.realmSet$sendState(Message.MessageSendState.Read.rawValue());
                }

                // A state other than "read" never clears the readed flag; it only sets it.
                String state = messageInfo.optString("state");
                if ("read".equals(state)) {
                    message.realmSet$readed(true);
                }

                String textContent = messageInfo.optString("text_content");
                // Empty text keeps any content already stored.
                if (textContent != null && !textContent.isEmpty()) {
                    message.realmSet$textContent(textContent);
                }

                double longitude = messageInfo.optDouble("longitude", 0);
                double latitude = messageInfo.optDouble("latitude", 0);
                // A coordinate is stored only when both values are nonzero, since 0 is the default
                // for a missing key. Each sync that carries coordinates creates a new Coordinate
                // object.
                if (longitude != 0 && latitude != 0) {
                    Coordinate coordinate = realm.createObject(Coordinate.class);
                    coordinate.safeConfigureWithLatitude(latitude, longitude);
                    message.realmSet$coordinate(coordinate);
                }

                JSONObject quoteObjectInfo = messageInfo.optJSONObject("quote_object");
                if (quoteObjectInfo != null && quoteObjectInfo.length() > 0) {
                    String ID = quoteObjectInfo.optString("id");
                    String type = quoteObjectInfo.optString("type");
                    if (!ID.isEmpty() && !type.isEmpty()) {
                    }
                }

                JSONArray attachmentArray = messageInfo.optJSONArray("attachments");
                if (attachmentArray != null && attachmentArray.length() > 0) {
                    // Each attachment that parses overwrites the fields set by the previous one,
                    // so with several attachments the last parsable one wins. The thumbnail and
                    // metadata are overwritten only when that attachment has them.
                    for (int j = 0; j < attachmentArray.length(); ++j) {
                        UploadedAttachment attachment = UploadedAttachment.parse(attachmentArray.optJSONObject(j));
                        if (attachment != null) {
                            message.realmSet$attachmentID(attachment.ID);
                            message.realmSet$attachmentURLString(attachment.URLString);
                            if (!TextUtils.isEmpty(attachment.thumbURLString)) {
                                message.realmSet$thumbnailURLString(attachment.thumbURLString);
                            }
                            if (!TextUtils.isEmpty(attachment.metadata)) {
                                MediaMetaData mediaMetaData = MediaMetaDataHelper.mediaMetaDataFromString(attachment.metadata, realm);
                                message.realmSet$mediaMetaData(mediaMetaData);
                            }
                        }
                    }

                    // The media type is updated only inside the attachments branch; it matches
                    // media_type against each type's description(), and an unmatched string leaves
                    // the current type.
                    String mediaType = messageInfo.optString("media_type");
                    if (mediaType.equals(Message.MessageMediaType.Text.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Text.rawValue());
                    } else if (mediaType.equals(Message.MessageMediaType.Image.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Image.rawValue());
                    } else if (mediaType.equals(Message.MessageMediaType.Video.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Video.rawValue());
                    } else if (mediaType.equals(Message.MessageMediaType.Audio.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Audio.rawValue());
                    } else if (mediaType.equals(Message.MessageMediaType.Sticker.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Sticker.rawValue());
                    } else if (mediaType.equals(Message.MessageMediaType.Location.description())) {
                        message.realmSet$mediaType(Message.MessageMediaType.Location.rawValue());
                    }
                }
            }
        }
    }

    /**
     * Reads image width and height from the stored metadata JSON, using -12345 as the marker for a
     * missing or non-numeric key. A MediaMeta is returned only when both keys are present; there
     * is none when the message has no metadata or the JSON fails to parse.
     */
    public static MediaMeta imageMetaOfMessage(Message message) {
        MediaMeta mediaMeta = null;

        if (message.realmGet$mediaMetaData() != null) {
            try {
                JSONObject metaDataJSON = new JSONObject(message.realmGet$mediaMetaData().realmGet$data());
                float imageWidth = (float) metaDataJSON.optDouble(AppConfig.MetaData.imageWidth, -12345);
                float imageHeight = (float) metaDataJSON.optDouble(AppConfig.MetaData.imageHeight, -12345);
                if (imageWidth != -12345 && imageHeight != -12345) {
                    mediaMeta = new MediaMeta();
                    mediaMeta.width = imageWidth;
                    mediaMeta.height = imageHeight;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mediaMeta;
    }

    /**
     * Works like imageMetaOfMessage, but needs only the audio duration key.
     */
    public static MediaMeta audioMetaOfMessage(Message message) {
        MediaMeta mediaMeta = null;

        if (message.realmGet$mediaMetaData() != null) {
            try {
                JSONObject metaDataJSON = new JSONObject(message.realmGet$mediaMetaData().realmGet$data());
                float duration = (float) metaDataJSON.optDouble(AppConfig.MetaData.audioDuration, -12345);
                if (duration != -12345) {
                    mediaMeta = new MediaMeta();
                    mediaMeta.duration = duration;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mediaMeta;
    }

    /**
     * Callback that receives the IDs stored by one syncMessageWithMessageInfo call, in timestamp
     * order.
     */
    public interface FurtherAction {
        void execute(String[] messageIDS);
    }
}
