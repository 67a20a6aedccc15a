/*
 * Creates an outgoing chat message in Realm and then delivers it. The public send methods supply a
 * media type, file path, metadata or a JSON info object, and all of them funnel into one builder.
 * The builder stores the message, links the sender and the conversation, reports the message
 * through CallBack.afterCreatedMessage, and then hands it to sendMessage. Text and location go
 * straight to the IM connection, while other media first upload the file and add the returned
 * attachment JSON. Network results come back through a Handler bound to the calling thread, which
 * records sendState in Realm, notifies the CallBack and sends a state-changed broadcast.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.core.network.UploadAttachment;
import com.miveto.speedtopic.core.network.UploadedAttachment;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.models.DownloadState;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Coordinate;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageHelper
{
    private static final String TAG = SendMessageHelper.class.getSimpleName();

    /**
     * Packs the text into the info object, plus the quote's id and type description when a quote
     * is given. A JSONException is only printed, so the message is still created with whatever
     * keys were put before it. No file is involved, so path, data and metadata are passed as null.
     */
    public static void sendText(Realm realm, String text, @Nullable MessageQuoteObject quoteObject, String recipientID, String recipientType, CallBack callBack)
    {
        JSONObject moreInfo = new JSONObject();
        try {
            moreInfo.put("text_content", text);

            if (quoteObject != null) {
                JSONObject jsonQuote = new JSONObject();
                jsonQuote.put("id", quoteObject.realmGet$quoteID());
                jsonQuote.put("type", quoteObject.typeDescription());
                moreInfo.put("quote_object", jsonQuote);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        createAndSendMessageWithMediaType(realm, Message.MessageMediaType.Text, null, null, null, moreInfo, recipientID, recipientType, callBack);
    }

    /**
     * Image, audio and video differ only in media type. Each passes the file path and metadata
     * through for the upload step and gives no info object, so no text or coordinate is stored.
     */
    public static void sendImageInFilePath(Realm realm, String filePath, String metaData, String recipientID, String recipientType, CallBack callBack)
    {
        createAndSendMessageWithMediaType(realm, Message.MessageMediaType.Image, filePath, null, metaData, null, recipientID, recipientType, callBack);
    }

    public static void sendAudioInFilePath(Realm realm, String filePath, String metaData, String recipientID, String recipientType, CallBack callBack)
    {
        createAndSendMessageWithMediaType(realm, Message.MessageMediaType.Audio, filePath, null, metaData, null, recipientID, recipientType, callBack);
    }

    public static void sendVideoInFilePath(Realm realm, String filePath, String metaData, String recipientID, String recipientType, CallBack callBack)
    {
        createAndSendMessageWithMediaType(realm, Message.MessageMediaType.Video, filePath, null, metaData, null, recipientID, recipientType, callBack);
    }
    
    public static void sendLocationWithLocationInfo()
    {
    }

    /**
     * Runs its writes as separate transactions in a fixed order: store the message, set the
     * sender, link the conversation, apply the info. The CallBack sees the message only after all
     * of these, and network sending starts last. It must run on the thread that owns realm,
     * because Realm objects are confined to their thread and the managed message is later updated
     * from the Handler made in sendMessage.
     */
    private static void createAndSendMessageWithMediaType(Realm realm,
                                                          Message.MessageMediaType mediaType,
                                                          String filePath,
                                                          byte[] fileData,
                                                          String metaData,
                                                          JSONObject moreInfo,
                                                          String recipientID,
                                                          String recipientType,
                                                          CallBack callBack)
    {
        Message newMessage = new Message();

        LogUtil.d(TAG, "send newMessage.createdUnixTime: " + newMessage.realmGet$createdUnixTime());

        // Message createdUnixTime should be greater than the last message.
        RealmResults<Message> allMessages = realm.where(Message.class).findAllSorted("createdUnixTime", Sort.ASCENDING);
        // Keeps ordering by time strict. If the newest stored message has 500 and the fresh one
        // 498, the fresh one becomes 501. An equal time is left as is, and an empty store leaves
        // the time untouched.
        if (allMessages != null && !allMessages.isEmpty()) {
            Message lastMessage = allMessages.last();
            if (newMessage.realmGet$createdUnixTime() < lastMessage.realmGet$createdUnixTime()) {
                newMessage.realmSet$createdUnixTime(lastMessage.realmGet$createdUnixTime() + 1);
                LogUtil.d(TAG, "adjust message.createdUnixTime");
            }
        }

        // Marked Downloaded from the start, since any attached media comes from a local file path.
        newMessage.realmSet$mediaType(mediaType.rawValue());
        newMessage.realmSet$downloadState(DownloadState.Downloaded.rawValue());

        // From here on every write must go to managedMessage, the managed copy, and never to
        // newMessage.
        realm.beginTransaction();
        Message managedMessage = realm.copyToRealm(newMessage);
        realm.commitTransaction();

        // The sender is set only when the current user can be found or created; otherwise
        // fromFriend stays empty.
        User me = UserHelper.tryGetOrCreateMeInRealm(realm);
        if (me != null) {
            realm.beginTransaction();
            managedMessage.realmSet$fromFriend(me);
            realm.commitTransaction();
        }

        Conversation conversation = null;

        // One transaction covers the conversation lookup or creation, the time update and the
        // optional date message.
        realm.beginTransaction();

        // Only "User" recipients are looked up. For any other type, and for a user with no stored
        // conversation, a new Conversation is created below.
        if (recipientType.equals("User")) {
            User friend = UserHelper.userWithUserID(recipientID, realm);
            if (friend != null) {
                conversation = friend.conversation(realm);
            }
        }

        // A new conversation gets the OneToOne type and its friend only for "User"; for other
        // types it is created with neither set.
        if (conversation == null) {
            conversation = realm.createObject(Conversation.class);

            if (recipientType.equals("User")) {
                conversation.realmSet$type(Conversation.ConversationType.OneToOne.rawValue());
                User friend = UserHelper.userWithUserID(recipientID, realm);
                if (friend != null) {
                    conversation.realmSet$withFriend(friend);
                }
            }
        }

        if (conversation != null) {
            conversation.realmSet$updatedUnixTime(managedMessage.realmGet$createdUnixTime());
            managedMessage.realmSet$conversation(conversation);

            // Create section and date message, if need.
            Message sectionAndDateMessage = MessageHelper.tryCreateSectionDateMessageInConversation(conversation, managedMessage, realm);
            // When the helper returns a date message, it is copied into Realm within the
            // still-open transaction.
            if (sectionAndDateMessage != null) {
                realm.copyToRealm(sectionAndDateMessage);
            }
        }

        realm.commitTransaction();

        if (moreInfo != null) {
            realm.beginTransaction();

            // optString with a null default leaves textContent untouched when the key is absent.
            String textContent = moreInfo.optString("text_content", null);
            if (textContent != null) {
                managedMessage.realmSet$textContent(textContent);
            }

            double longitude = moreInfo.optDouble("longitude", 0);
            double latitude = moreInfo.optDouble("latitude", 0);
            // A coordinate is stored only when both values are non-zero. A missing key reads as 0,
            // so sendText, which never sets them, creates none, and a point with either value
            // exactly 0 is skipped too.
            if (longitude != 0 && latitude != 0) {
                Coordinate coordinate = realm.createObject(Coordinate.class);
                coordinate.safeConfigureWithLatitude(latitude, longitude);
                managedMessage.realmSet$coordinate(coordinate);
            }

            realm.commitTransaction();
        }

        // The caller gets the stored message before any network work, so it can show the message
        // while sending is pending.
        if (callBack != null) {
            callBack.afterCreatedMessage(managedMessage);
        }

        // moreInfo becomes the base of the send options, so the same JSONObject also gets the
        // recipient and media keys added to it.
        sendMessage(realm, managedMessage, filePath, fileData, metaData, moreInfo, recipientID, recipientType, callBack);
    }

    /**
     * Builds the outgoing options from the stored media type and chooses between sending directly
     * and uploading first. Every outcome that is reported reaches createMessageHandler, which
     * updates this same realmMessage.
     */
    private static void sendMessage(Realm realm,
                                    Message realmMessage,
                                    String filePath,
                                    byte[] fileData,
                                    String metaData,
                                    JSONObject basicOptions,
                                    String recipientID,
                                    String recipientType,
                                    CallBack callBack)
    {
        // When the stored raw value maps to no media type, nothing is sent and sendState is left
        // unchanged.
        Message.MessageMediaType mediaType = Message.MessageMediaType.valueOf(realmMessage.realmGet$mediaType());
        if (mediaType != null) {
            // Reuses the caller's info object when present, so text_content and quote_object
            // travel together with the recipient and media keys.
            final JSONObject options = basicOptions == null? new JSONObject() : basicOptions;

            try {
                options.put("recipient_id", recipientID);
                options.put("recipient_type", recipientType);
                options.put("media_type", mediaType.description());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The Handler is created here, so its callbacks run on this thread's Looper, the
            // thread of realm and realmMessage, whichever thread the network reports on.
            final CreateMessageHandler createMessageHandler = new CreateMessageHandler() {
                @Override
                void onFailure(int errorCode, String errorMessage, String description) {
                    // Failure marks the message Failed, forwards to the CallBack and broadcasts.
                    // The arguments arriving here are always 0 and empty strings, because
                    // handleMessage sets them.
                    realm.beginTransaction();
                    realmMessage.realmSet$sendState(Message.MessageSendState.Failed.rawValue());
                    realm.commitTransaction();

                    if (callBack != null) {
                        callBack.onFailure(errorCode, errorMessage, description);
                    }

                    // Broadcast message state did changed
                    Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
                    MfApplication.getContext().sendBroadcast(intent);
                    LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
                }

                @Override
                void onCompletion(String messageID) {
                    // Success stores the server id and marks the message Successed;
                    // CallBack.onCompletion always receives true.
                    realm.beginTransaction();
                    realmMessage.realmSet$messageID(messageID);
                    realmMessage.realmSet$sendState(Message.MessageSendState.Successed.rawValue());
                    realm.commitTransaction();

                    if (callBack != null) {
                        callBack.onCompletion(true);
                    }

                    // Broadcast message state did changed
                    Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
                    MfApplication.getContext().sendBroadcast(intent);
                    LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
                }
            };

            // "Text" and "Location" needn't upload attachment.
            // The other will upload attachment first, then send the Message.
            switch (mediaType) {
                case Text:
                case Location:
                {
                    createMessageWithMessageInfo(options, createMessageHandler);
                    break;
                }
                default: {
                    // The upload uses the "message" kind, filePath, the media type's file
                    // extension and metaData as given.
                    UploadAttachment uploadAttachment = new UploadAttachment("message", filePath, mediaType.fileExtension(), metaData);
                    ApiRequest.tryUploadAttachment(uploadAttachment, new ApiRequest.UploadAttachmentCallBack() {
                        @Override
                        public void onSuccess(UploadedAttachment uploadedAttachment) {
                            // The uploaded attachment's JSON is wrapped in a one-element array
                            // under "attachments". A JSONException here is only printed, and
                            // sending still goes ahead.
                            JSONArray jsonAttachments = new JSONArray();
                            jsonAttachments.put(uploadedAttachment.originalJSON);
                            try {
                                options.put("attachments", jsonAttachments);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            createMessageWithMessageInfo(options, createMessageHandler);
                        }

                        @Override
                        public void onFailure(int errorCode, String retryToken, String description) {
                            // This runs on the network thread; the handler marks the message
                            // Failed on the Realm's thread.
                            createMessageHandler.sendEmptyMessage(CreateMessageHandler.FAIL);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Sends only over a connected IMCore; when it is not connected, FAIL is posted at once.
     * Results are posted to the handler as messages rather than called directly, so they are
     * handled on the handler's thread. Only "User" recipients are sent. "Circle" and missing
     * recipient fields post nothing, so the message keeps its send state.
     */
    private static void createMessageWithMessageInfo(JSONObject messageInfo, CreateMessageHandler createMessageHandler)
    {
        LogUtil.d(TAG, "Message info: " +  messageInfo.toString());
        
        if (IMCore.getInstance().isConnected()) {

            String recipientType = messageInfo.optString("recipient_type", null);
            String recipientID = messageInfo.optString("recipient_id", null);
            if (recipientType != null && recipientID != null) {
                switch (recipientType) {
                    case "User": {
                        IMCore.getInstance().sendPrivateMessageToUserID(messageInfo, IMCore.MessageType.Message, recipientID,
                                new IMCore.Completion() {
                                    @Override
                                    public void onFailure() {
                                        if (createMessageHandler != null) {
                                            android.os.Message message = createMessageHandler.obtainMessage();
                                            message.what = CreateMessageHandler.FAIL;
                                            createMessageHandler.sendMessage(message);
                                        }
                                        LogUtil.d(TAG, "Faye failed, use API to create message");
                                    }

                                    @Override
                                    public void onSuccess(String messageID) {
                                        // A success without an id posts nothing, so the stored
                                        // message is marked neither sent nor failed.
                                        if (messageID != null) {
                                            LogUtil.d(TAG, "Mesasge id is: " + messageID);
                                            
                                            if (createMessageHandler != null) {
                                                android.os.Message message = createMessageHandler.obtainMessage();
                                                message.what = CreateMessageHandler.SUCCESS;
                                                message.obj = messageID;
                                                createMessageHandler.sendMessage(message);
                                            }
                                        } else {
                                            LogUtil.d(TAG, "Mesasgeing package without message id");
                                        }
                                    }
                                });

                        break;
                    }
                    case "Circle": {
                        break;
                    }
                }
            } else {
                LogUtil.d(TAG, "to send message but no recipientID");
            }
        } else {
            if (createMessageHandler != null) {
                android.os.Message message = createMessageHandler.obtainMessage();
                message.what = CreateMessageHandler.FAIL;
                createMessageHandler.sendMessage(message);
            }
        }
    }

    /**
     * Bridges network callbacks to the thread that created the handler. A message whose what is
     * FAIL or SUCCESS (with the id in obj for SUCCESS) becomes the matching abstract call.
     */
    private static abstract class CreateMessageHandler extends Handler
    {
        public static int FAIL = 0;
        public static int SUCCESS = 1;

        abstract void onFailure(int errorCode, String errorMessage, String description);
        abstract void onCompletion(String messageID);

        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            // obj is null for FAIL messages, including the empty one sent after an upload failure;
            // the cast value is used only on the SUCCESS branch.
            String messageID = (String)msg.obj;
            if (what == FAIL) {
                onFailure(0, "", "");
            } else if (what == SUCCESS) {
                onCompletion(messageID);
            }
        }
    }

    /**
     * afterCreatedMessage is called once, after the message is stored and before sending.
     * onFailure or onCompletion follows when a result arrives, on the thread that started the
     * send.
     */
    interface CallBack
    {
        public void afterCreatedMessage(Message message);

        public void onFailure(int errorCode, String errorMessage, String description);
        public void onCompletion(boolean result);
    }
}
