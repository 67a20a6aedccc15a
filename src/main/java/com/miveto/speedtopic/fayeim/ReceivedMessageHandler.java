/*
 * Applies messages from IMCore to local Realm storage and tells the UI by broadcast. For a new
 * chat message it acks Recv and adds id, time and a sender object, taken from the local user
 * record or, failing that, from the users API. It then skips messages from the current user or a
 * blocked sender and stores the rest on a background thread, broadcasting the new ids. Read-state
 * notices mark the earlier sent messages of that conversation as Read and broadcast the change.
 * Realm instances are opened where needed and closed afterwards.
 */
package com.miveto.speedtopic.fayeim;

import android.content.Intent;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.UsersAPI;
import com.miveto.speedtopic.realms.ConversationHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedMessageHandler implements IMCore.MessageHandler {

    public final String TAG = this.getClass().getSimpleName();

    @Override
    public void handleRecievedNewMessage(final FayeMessage fayeMessage, boolean needUpdateToRecvState) {
        LogUtil.d(TAG, "handleRecievedNewMessage fayeMessage: " + fayeMessage.toString());

        // The Recv ack is sent before the content check, so a message with empty or no content is
        // still acknowledged.
        if (needUpdateToRecvState) {
            IMCore.getInstance().ackServerWithMessageState(fayeMessage, FayeMessage.FayeMessageState.Recv);
        }

        final JSONObject messageInfo = fayeMessage.content;

        if (messageInfo == null || messageInfo.length() < 1) {
            LogUtil.d(TAG, "messageInfo isEmpty");
        }
        else {
            try {
                // The server id and time are copied into the content under id and created_at
                // before it is passed to MessageHelper.
                messageInfo.put("id", fayeMessage.mid);
                messageInfo.put("created_at", fayeMessage.time);

                Realm realm = Realm.getDefaultInstance();

                // A sender found locally gets an empty avatar. Otherwise the profile is fetched,
                // and the message is stored only if that request succeeds.
                User realmUser = UserHelper.userWithUserID(fayeMessage.sendUserID(), realm);
                if (realmUser != null) {
                    JSONObject sender = new JSONObject();
                    sender.put("uid", realmUser.realmGet$userID());
                    sender.put("avatar", "");
                    sender.put("username", realmUser.realmGet$username());
                    sender.put("nickname", realmUser.realmGet$nickname());

                    messageInfo.put("sender", sender);

                    asyncDealMessageWithMessageInfo(messageInfo);
                }
                else {
                    UsersAPI.userSimpleInfoWithUserID(fayeMessage.sendUserID(), new ApiRequest.RequestCallBack() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            String avatar   = data.optString("avatar");
                            String nickname = data.optString("nickname");
                            String username = data.optString("username");

                            JSONObject sender = new JSONObject();
                            try {
                                sender.put("uid", fayeMessage.sendUserID());
                                sender.put("avatar", avatar);
                                sender.put("username", username);
                                sender.put("nickname", nickname);

                                messageInfo.put("sender", sender);

                                asyncDealMessageWithMessageInfo(messageInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(ApiRequest.RequestError error) {
                            // On failure the message is only logged and is not stored.
                            LogUtil.d(TAG, "errorMessage: " + error.errorMessage);
                        }
                    });
                }

                realm.close();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void messagesMarkAsReadByRecipient(JSONObject messageInfo) {
        LogUtil.d(TAG, "messagesMarkAsReadByRecipient messageInfo: " + messageInfo);
        // Recv acks come the same way; only Read marks. My messages sent up to the one with
        // last_mid are read.
        if (messageInfo.optInt("last_state") != FayeMessage.FayeMessageState.Read.rawValue()) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        // For example, if last_mid names a message created at 100, my Successed messages in its
        // conversation created at 90 and 100 become Read, while one at 110 stays. An unknown
        // last_mid or a message without a conversation changes nothing and sends no broadcast.
        Message lastMessage = MessageHelper.messageWithMessageID(messageInfo.optString("last_mid"), realm);
        if (lastMessage != null && lastMessage.realmGet$conversation() != null) {
            // All updates share one transaction, so the broadcast follows a single commit.
            realm.beginTransaction();
            for (Message message : ConversationHelper.messagesOfConversation(lastMessage.realmGet$conversation(), realm)) {
                if (message.realmGet$sendState() == Message.MessageSendState.Successed.rawValue()
                        && message.realmGet$createdUnixTime() <= lastMessage.realmGet$createdUnixTime()) {
                    message.realmSet$sendState(Message.MessageSendState.Read.rawValue());
                }
            }
            realm.commitTransaction();
            MfApplication.getContext().sendBroadcast(new Intent("android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED"));
        }
        realm.close();
    }

    @Override
    public void messageDeletedFromServer(JSONObject messageInfo) {
        LogUtil.d(TAG, "messageDeletedFromServer messageInfo: " + messageInfo);
        // A null object is ignored; getString throws when mid is missing, and the exception is
        // printed.
        if (messageInfo != null) {
            try {
                String mid = messageInfo.getString("mid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Filters out unwanted messages on the calling thread, then stores the rest on a new thread
     * and broadcasts the stored ids.
     */
    private void asyncDealMessageWithMessageInfo(final JSONObject messageInfo) {
        LogUtil.d(TAG, "asyncDealMessageWithMessageInfo");
        String currentUserID = UserSharedPreferencesUtil.getInstance().getUserID();

        // Without a sender object senderID stays empty, and the own-message check is skipped.
        String senderID = "";
        JSONObject senderInfo = messageInfo.optJSONObject("sender");
        if (senderInfo != null && senderInfo.length() > 0) {
            senderID = senderInfo.optString("uid");
            if (currentUserID != null && currentUserID.equals(senderID)) {
                LogUtil.d(TAG, "message is from me, 不处理");
                // message is from current user
                return;
            }
        }

        // The blocked check uses a short-lived Realm that is closed on both paths before the
        // background thread opens its own.
        Realm realm = Realm.getDefaultInstance();
        User realmSender = UserHelper.userWithUserID(senderID, realm);
        if (realmSender != null) {
            if (realmSender.realmGet$blocked()) {
                LogUtil.d(TAG, "blocked == true, 不处理");
                realm.close();
                return;
            }
        }
        realm.close();

        // Realm instances belong to the thread that opened them, so the new thread opens, uses and
        // closes its own.
        Thread backgroundThread = new Thread() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // One-element holder so the callback can hand back the ids; if the callback never
                // runs it stays null and no broadcast is sent.
                final String[][] messageIDs = new String[1][];

                // The sync runs inside the transaction begun above and is committed before the
                // broadcast, so receivers can read the stored messages.
                MessageHelper.syncMessageWithMessageInfo(messageInfo, MessageHelper.MessageAge.New, realm, new MessageHelper.FurtherAction() {
                    @Override
                    public void execute(String[] _messageIDs) {
                        messageIDs[0] = _messageIDs;
                    }
                });

                realm.commitTransaction();
                realm.close();

                if (messageIDs[0] != null) {
                    // Receivers get the stored ids plus messageAge "new".
                    Intent intent   =  new Intent("android.intent.action.BROADCAST_CHAT_NEW_MESSAGES");
                    intent.putExtra("messageIDs", messageIDs[0]);
                    intent.putExtra("messageAge", "new");
                    MfApplication.getContext().sendBroadcast(intent);
                    LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_CHAT_NEW_MESSAGES, messageIDs: " + messageIDs[0].toString() + ", messageAge: new");
                }
            }
        };
        backgroundThread.start();
    }
}
