/*
 * Runs the app's single instant-messaging connection over a Faye client and routes traffic in both
 * directions. tryStartConnect derives the IM user id and token, init rebuilds the client with them
 * carried in an extension string, and this object registers as the client's listener. Connection
 * callbacks fan out to the registered StateListeners; on connect the personal channel is
 * subscribed and unread messages are fetched. Outgoing messages and state acks are published as
 * JSON envelopes to the recipient's personal channel, while incoming envelopes are decoded by
 * message_type and handed to the MessageHandler. Sending uses fayeClient, version and appID, so
 * tryStartConnect must have run first.
 */
package com.miveto.speedtopic.fayeim;

import android.support.annotation.Nullable;

import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.fayeim.fayeclient.FayeClient;
import com.miveto.speedtopic.fayeim.fayeclient.FayeClientListener;
import com.miveto.speedtopic.fayeim.fayeclient.MetaMessage;
import com.miveto.speedtopic.helpers.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCore implements FayeClientListener {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Created lazily by getInstance and shared; ReceivedMessageHandler also reaches it this way to
     * send acks.
     */
    private static IMCore instance = null;

    /**
     * Set to "v1" by init and sent both in the extension and as api_version in every published
     * envelope.
     */
    private String version;
    private String appID;
    /**
     * The converted id whose personal channel is subscribed on connect.
     */
    private String imUID;
    private String imAccessToken;

    /**
     * Null until the first tryStartConnect, which isConnected reports as not connected; replaced
     * on every init.
     */
    private FayeClient     fayeClient     = null;
    /**
     * Set to a new ReceivedMessageHandler by init and cleared by stop; onReceivedMessage skips
     * dispatch while it is null, so incoming messages after stop go nowhere.
     */
    private MessageHandler messageHandler = null;

    private IMCore() {}

    public static IMCore getInstance() {
        if (instance == null) {
            instance = new IMCore();
        }

        return instance;
    }

    /**
     * Rebuilds the client and handler on every call, closing the earlier client. The fields must
     * be assigned before extensionStr() runs below, because it reads version and imAccessToken.
     */
    private void init(String appID, String imUID, String imAccessToken) {
        this.version = "v1";
        this.appID = appID;
        this.imUID = imUID;
        this.imAccessToken = imAccessToken;

        String fayeBaseUrl = AppConfig.imHost();
        messageHandler = new ReceivedMessageHandler();

        MetaMessage meta = new MetaMessage();
        // The same extension JSON is attached to the client's meta messages, so the token travels
        // with the connection set-up.
        meta.setAllExt(extensionStr());

        // A client from an earlier start is closed and no longer reports to this object.
        if (fayeClient != null) {
            fayeClient.setListener(null);
            fayeClient.disconnectServer();
        }
        fayeClient = new FayeClient(fayeBaseUrl, meta);
    }

    /**
     * appID is fixed, and the user id and token are converted to their IM forms by FayeIMUtil
     * before a fresh client is built. Calling again reconnects with new credentials, because init
     * closes the earlier client. Exceptions from connecting are printed and not rethrown, so the
     * caller learns the outcome from isConnected or the StateListener callbacks.
     */
    public void tryStartConnect(String userID, String accessToken) {

        String appID = "speedtopic";
        String imUID = FayeIMUtil.convertToIMUID(userID, appID);
        String imAccessToken = FayeIMUtil.creatIMaccessToken(userID, appID, accessToken);

        init(appID, imUID, imAccessToken);

        try {
            LogUtil.d(TAG, "tryStartConnect");
            // The listener is set before connectServer so the connect callbacks reach this object.
            fayeClient.setListener(this);
            fayeClient.connectServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects only a client that reports itself connected and drops the message handler; the
     * client object and the listeners stay, so isConnected keeps working and a later
     * tryStartConnect builds everything again.
     */
    public void stop() {
        if (fayeClient != null && fayeClient.isConnectedServer()) {
            fayeClient.disconnectServer();
        }

        if (messageHandler != null) {
            messageHandler = null;
        }
    }

    /**
     * Tells listeners a fetch has started, asks FayeIMAPI for new messages, and when that call's
     * callback runs reports completion with the current connection state, then runs the caller's
     * action if one was given. onConnectedServer calls this with null.
     */
    public void fetchUnreadMessages(final FurtherAction furtherAction) {
        for (StateListener listener : stateListeners) {
            listener.onFetching();
        }

        FayeIMAPI.getAllNewMessageFromServer(new FurtherAction() {
            @Override
            public void execute() {
                for (StateListener listener : stateListeners) {
                    listener.onFetchCompletion(IMCore.this.isConnected());
                }
                if (furtherAction != null) {
                    furtherAction.execute();
                }
            }
        });
    }

    /**
     * Subscribes to this user's own channel, built with the same path format that senders publish
     * to.
     */
    private void subscribeChannel(FayeClient fayeClient) {
        String channel = personalChannelWithIMUID(imUID);
        fayeClient.subscribeChannel(channel);
    }

    /**
     * Builds the extension JSON, for example {"version":"v1","access_token":...}; it is made once
     * in init and again for every publish. On a JSONException the trace is printed and whatever
     * was put so far is returned.
     */
    private String extensionStr() {
        JSONObject ext = new JSONObject();
        try {
            ext.put("version",      version);
            ext.put("access_token", imAccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    private String personalChannelWithIMUID(String imUID) {
        // For imUID "abc" this gives "/v1/users/abc/messages"; both subscribing and sending use
        // it.
        return "/v1/users/" + imUID + "/messages";
    }

    /**
     * Numeric codes carried in the message_type field of every envelope; rawValue writes them and
     * valueOf(int) reads them back.
     */
    public enum MessageType {
        Message     (1),
        Instant     (2),
        State       (3),
        MessageDeleted (4);

        private int value = 0;

        MessageType(int value) {
            this.value = value;
        }

        public int rawValue() {
            return value;
        }

        /**
         * Maps a wire code back to its constant. Any value outside 1 to 4, such as the -1 that
         * onReceivedMessage uses for a missing field, gives null.
         */
        public static MessageType valueOf(int value) {
            MessageType type = null;
            switch (value)
            {
                case 1:
                    type = Message;
                    break;
                case 2:
                    type = Instant;
                    break;
                case 3:
                    type  = State;
                    break;
                case 4:
                    type = MessageDeleted;
                    break;
            }
            return type;
        }
    };

    /**
     * Converts the app user id with the appID set by init, then publishes to that user's channel.
     */
    public void sendPrivateMessageToUserID(JSONObject message, MessageType messageType, String toUserID, final Completion completion) {
        String toIMUID = FayeIMUtil.convertToIMUID(toUserID, appID);
        sendPrivateMessage(message, messageType, toIMUID, completion);
    }

    /**
     * Wraps the payload as {api_version, message_type, message:{content, recv_id}} and publishes
     * it on the recipient's personal channel with a fresh extension. completion must be non-null,
     * since both callbacks call it.
     */
    private void sendPrivateMessage(JSONObject message, MessageType messageType, final String toIMUID, final Completion completion) {
        String channel = personalChannelWithIMUID(toIMUID);
        JSONObject messageData = new JSONObject();
        try {
            messageData.put("content",     message);
            messageData.put("recv_id",     toIMUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("api_version",     version);
            dataJSON.put("message_type",    messageType.rawValue());
            dataJSON.put("message",         messageData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "sendPrivateMessage, channel: " + channel + ", message: " + dataJSON.toString());

        fayeClient.publish(channel, dataJSON.toString(), extensionStr(), new FayeClient.RequestCallBack() {
            @Override
            public void onSuccess(String ext) {
                LogUtil.d(TAG, "onSuccess ext: " + ext);
                String messageID = null;
                try {
                    JSONObject object = new JSONObject(ext);
                    if (object != null) {
                        // The ext reply holds an object whose message field is itself a JSON
                        // string, so it is parsed a second time to reach mid. If any step fails,
                        // completion still gets onSuccess, with a null id.
                        String msgStr = object.optString("message");
                        JSONObject message = new JSONObject(msgStr);
                        if (message != null) {
                            messageID = message.optString("mid", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                completion.onSuccess(messageID);
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "onFailure");
                completion.onFailure();
            }
        });
    }

    /**
     * Reports a new state for a received message back to its sender. The payload holds the message
     * time, id and state plus the recipient, and goes out as a State message on the sender's
     * channel (imSendId). There the sender's onReceivedMessage passes it to
     * messagesMarkAsReadByRecipient. Results are only logged.
     */
    public void ackServerWithMessageState(FayeMessage fayeMessage, FayeMessage.FayeMessageState newState) {
        JSONObject stateData = new JSONObject();
        try {
            stateData.put("last_at",         fayeMessage.time);
            stateData.put("last_mid",        fayeMessage.mid);
            stateData.put("last_state",      newState.rawValue());
            stateData.put("recipient_type",  "User");
            stateData.put("recipient_id",    fayeMessage.recvUserID());

            LogUtil.d(TAG, "ack stateData: " + stateData.toString());

            sendPrivateMessage(stateData, MessageType.State, fayeMessage.imSendId, new Completion() {
                @Override
                public void onFailure() {
                    LogUtil.d(TAG, "ack state: onFailure");
                }

                @Override
                public void onSuccess(String messageID) {
                    LogUtil.d(TAG, "ack state: onSuccess, messageID: " + messageID);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //---------------
    // IMCore.StateListener
    //---------------

    public interface Completion {
        void onFailure();

        void onSuccess(@Nullable String messageID);
    }

    /**
     * Connection and fetch progress callbacks, all called from the loops in this class.
     */
    public interface StateListener {

        void onConnecting();

        void onConnectStateChanged(boolean isConnected);

        void onFetching();

        void onFetchCompletion(boolean isConnected);
    }

    public interface MessageHandler {
        void handleRecievedNewMessage(FayeMessage fayeMessage, boolean needUpdateToRecvState);

        void messagesMarkAsReadByRecipient(JSONObject messageInfo);

        void messageDeletedFromServer(JSONObject messageInfo);
    }

    /**
     * A HashSet, so adding the same listener twice registers it once and the notification order is
     * not fixed.
     */
    private Set<StateListener> stateListeners = new HashSet<>();
    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        if (stateListeners.contains(listener)) {
            stateListeners.remove(listener);
        }
    }

    public boolean isConnected() {
        if (fayeClient == null) {
            return false;
        }
        return fayeClient.isConnectedServer();
    }


    //---------------
    // FayeClientListener
    //---------------
    @Override
    public void onConnectStart() {
        for (StateListener listener : stateListeners) {
            listener.onConnecting();
        }
    }

    /**
     * Uses the client passed in rather than the field. Order: subscribe first, then tell listeners
     * they are connected, then fetch what arrived while offline.
     */
    @Override
    public void onConnectedServer(FayeClient client) {
        LogUtil.d(TAG, "Connected");

        subscribeChannel(client);

        for (StateListener listener : stateListeners) {
            listener.onConnectStateChanged(true);
        }

        fetchUnreadMessages(null);
    }

    @Override
    public void onDisconnectedServer(FayeClient client) {
        LogUtil.d(TAG, "Disconnected");
        for (StateListener listener : stateListeners) {
            listener.onConnectStateChanged(false);
        }
    }

    /**
     * Decodes one incoming envelope and routes it on its message_type code.
     */
    @Override
    public void onReceivedMessage(FayeClient client, String message) {
        LogUtil.d(TAG, "ReceivedMessage, Message: " + message);

        try {
            JSONObject messageInfo = new JSONObject(message);
            int type    = messageInfo.optInt("message_type", -1);
            MessageType messageType = IMCore.MessageType.valueOf(type);
            // unknown or missing message types are ignored
            if (messageType == null) {
                return;
            }
            switch (messageType) {
                case Message:
                    // A new message is parsed into a FayeMessage and passed with
                    // needUpdateToRecvState true, so the handler acks Recv to the sender.
                    JSONObject messageDataInfo = messageInfo.getJSONObject("message");
                    FayeMessage fayeMessage = FayeMessage.parse(messageDataInfo);

                    if (messageHandler != null) {
                        messageHandler.handleRecievedNewMessage(fayeMessage, true);
                    }
                    break;
                case State:
                    // The state sits under message.content (see ackServerWithMessageState).
                    // getJSONObject throws when either is absent. The catch below then drops the
                    // message.
                    messageDataInfo = messageInfo.getJSONObject("message");
                    if (messageHandler != null) {
                        messageHandler.messagesMarkAsReadByRecipient(messageDataInfo.getJSONObject("content"));
                    }
                    break;
                case MessageDeleted:
                    // A deletion passes the whole inner message object, not its content.
                    messageDataInfo = messageInfo.getJSONObject("message");
                    if (messageHandler != null) {
                        messageHandler.messageDeletedFromServer(messageDataInfo);
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
