/*
 * Runs a Bayeux session over one WebSocket: connectServer opens the socket, onOpen sends the
 * handshake, and a successful handshake reply stores the clientId, sends the first /meta/connect
 * and tells the listener. Each /meta/connect reply then triggers the next step from the stored
 * advice, so the connect loop runs until the advice says none or the socket closes. A publish
 * registers its callback under its message id in requestCallBacks, and the reply with that id
 * resolves it; closing the socket fails every callback still waiting. Socket events arrive on
 * OkHttp threads and take this object's lock before touching shared state.
 */
package com.miveto.speedtopic.fayeim.fayeclient;

import android.os.Handler;
import android.os.Looper;

import com.miveto.speedtopic.helpers.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Bayeux (Faye) client over one OkHttp WebSocket: handshake, a /meta/connect loop that follows the
 * server's advice, subscribe and publish. Listener and publish callbacks run on the main thread.
 */
public class FayeClient {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every FayeClient shares one OkHttpClient and its connection and thread pools.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    private final String      url;
    private final MetaMessage metaMessage;
    private final Handler     mainHandler = new Handler(Looper.getMainLooper());

    private FayeClientListener listener = null;
    private WebSocket webSocket = null;
    private String    clientId  = null;
    /**
     * True from a successful handshake until disconnectServer, a "none" or "handshake" advice, or
     * a socket close; connect, publish and followAdvice check it.
     */
    private boolean   connected = false;
    /**
     * Counts up from 1 for each client; the id ties a server reply to its entry in
     * requestCallBacks.
     */
    private int       messageId = 0;

    // Advice of the last reply that carried one; Bayeux keeps it until the server changes it.
    private String reconnectAdvice = "retry";
    /**
     * Milliseconds before the next connect is sent; 0 sends it at once.
     */
    private long   intervalAdvice  = 0;

    /**
     * Callbacks waiting for their publish reply, keyed by message id; an entry leaves when its
     * reply arrives or the socket closes.
     */
    private final Map<String, RequestCallBack> requestCallBacks = new HashMap<>();

    public interface RequestCallBack {
        void onSuccess(String ext);

        void onFailure();
    }

    /**
     * url is the Faye mount, e.g. "http://host/faye"; OkHttp takes http(s) URLs for web sockets.
     */
    public FayeClient(String url, MetaMessage metaMessage) {
        this.url = url;
        this.metaMessage = metaMessage;
    }

    public void setListener(FayeClientListener listener) {
        this.listener = listener;
    }

    public boolean isConnectedServer() {
        return connected;
    }

    /**
     * Only opens the socket; the handshake follows in socketListener.onOpen, so connected stays
     * false until the handshake reply arrives.
     */
    public synchronized void connectServer() {
        LogUtil.d(TAG, "connectServer: " + url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectStart();
                }
            }
        });
        webSocket = okHttpClient.newWebSocket(new Request.Builder().url(url).build(), socketListener);
    }

    /**
     * A disconnect message is sent only while a session exists; the normal close (code 1000) then
     * leads to closed(), which fails any callbacks still waiting.
     */
    public synchronized void disconnectServer() {
        if (connected) {
            try {
                send(metaMessage.disconnect(clientId), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        connected = false;
        webSocket.close(1000, null);
    }

    /**
     * Uses the current clientId, so it belongs after onConnectedServer; the server's reply is only
     * logged.
     */
    public synchronized void subscribeChannel(String channel) {
        try {
            send(metaMessage.subscribe(clientId, channel), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the JSON object in data to channel. callBack gets the ext of the server's reply as
     * a string (null when the reply has none), or onFailure when the server refuses the message or
     * the socket closes before the reply.
     */
    public synchronized void publish(String channel, String data, String ext, final RequestCallBack callBack) {
        // Without a session the publish fails at once instead of being queued.
        if (!connected) {
            postFailure(callBack);
            return;
        }
        try {
            send(metaMessage.publish(clientId, channel, data, ext), callBack);
        } catch (JSONException e) {
            e.printStackTrace();
            postFailure(callBack);
        }
    }

    /**
     * Numbers the message, registers callBack under that id, then sends it wrapped in a
     * one-element JSON array. For example the third message gets id "3". Callers hold the lock,
     * which keeps messageId and requestCallBacks consistent.
     */
    private void send(JSONObject message, RequestCallBack callBack) throws JSONException {
        String id = String.valueOf(++messageId);
        message.put("id", id);
        if (callBack != null) {
            requestCallBacks.put(id, callBack);
        }
        LogUtil.d(TAG, "send: " + message.toString());
        webSocket.send(new JSONArray().put(message).toString());
    }

    /**
     * Synchronized because the delayed connect in followAdvice calls it from the main thread.
     */
    private synchronized void sendConnect() {
        if (!connected) {
            return;
        }
        try {
            send(metaMessage.connect(clientId), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //---------------
    // Incoming messages
    //---------------

    private synchronized void handleMessage(JSONObject message) throws JSONException {
        String channel = message.optString("channel");
        boolean successful = message.optBoolean("successful");
        JSONObject advice = message.optJSONObject("advice");
        // A reply without advice keeps the earlier values; a reply advising only interval 5000
        // keeps the old reconnect value but sets the wait to 5000 ms.
        if (advice != null) {
            reconnectAdvice = advice.optString("reconnect", reconnectAdvice);
            intervalAdvice = advice.optLong("interval", intervalAdvice);
        }

        switch (channel) {
            case "/meta/handshake":
                if (successful) {
                    // getString throws when clientId is missing; onMessage catches that and the
                    // session never starts.
                    clientId = message.getString("clientId");
                    connected = true;
                    // After a "handshake" advice, a new session whose reply has no advice resets
                    // reconnect to "retry", so followAdvice does not handshake again on every
                    // connect reply.
                    if (advice == null) {
                        reconnectAdvice = "retry";
                    }
                    sendConnect();
                    postListener(true);
                } else {
                    LogUtil.d(TAG, "handshake failed: " + message.optString("error"));
                    // Closing leads to closed(), so the listener hears onDisconnectedServer.
                    webSocket.close(1000, null);
                }
                break;
            case "/meta/connect":
                followAdvice();
                break;
            case "/meta/subscribe":
                LogUtil.d(TAG, "subscribe " + message.optString("subscription") + ": " + successful);
                break;
            case "/meta/disconnect":
                break;
            default:
                // Publish replies carry "successful"; messages pushed on subscribed channels carry
                // "data" instead.
                if (message.has("successful")) {
                    // remove, so a repeated reply with the same id finds no callback.
                    final RequestCallBack callBack = requestCallBacks.remove(message.optString("id"));
                    if (callBack == null) {
                        break;
                    }
                    if (!successful) {
                        postFailure(callBack);
                        break;
                    }
                    JSONObject extObject = message.optJSONObject("ext");
                    // An ext object such as {"a":1} reaches the callback as the text {"a":1}.
                    final String ext = extObject == null ? null : extObject.toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(ext);
                        }
                    });
                } else if (message.has("data")) {
                    // An object or array becomes its JSON text; a string value passes as it is.
                    final String data = message.get("data").toString();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onReceivedMessage(FayeClient.this, data);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * After each /meta/connect reply: "none" ends the session, "handshake" starts a new one (the
     * listener then hears onConnectedServer again and subscribes again), "retry" sends the next
     * connect after the advised interval.
     */
    private void followAdvice() {
        // A connect reply that arrives after the session ended starts nothing.
        if (!connected) {
            return;
        }
        if ("none".equals(reconnectAdvice)) {
            connected = false;
            webSocket.close(1000, null);
        } else if ("handshake".equals(reconnectAdvice)) {
            connected = false;
            clientId = null;
            try {
                // The reply goes through the /meta/handshake case again, which stores the new
                // clientId and restarts the connect loop.
                send(metaMessage.handshake(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (intervalAdvice > 0) {
            // The delayed connect runs on the main thread; sendConnect checks connected again, so
            // a session ended meanwhile sends nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendConnect();
                }
            }, intervalAdvice);
        } else {
            sendConnect();
        }
    }

    /**
     * The socket is gone: requests still waiting fail and the listener hears the disconnect.
     */
    private synchronized void closed() {
        connected = false;
        // Each waiting callback gets onFailure once; clearing the map keeps a late reply from
        // reaching it.
        for (RequestCallBack callBack : requestCallBacks.values()) {
            postFailure(callBack);
        }
        requestCallBacks.clear();
        postListener(false);
    }

    private void postListener(final boolean isConnected) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one set after posting still
                // hears the event.
                if (listener == null) {
                    return;
                }
                if (isConnected) {
                    listener.onConnectedServer(FayeClient.this);
                } else {
                    listener.onDisconnectedServer(FayeClient.this);
                }
            }
        });
    }

    private void postFailure(final RequestCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure();
            }
        });
    }

    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            LogUtil.d(TAG, "socket open");
            // onOpen runs on an OkHttp thread, so it takes the same lock as the public methods
            // before using messageId.
            synchronized (FayeClient.this) {
                try {
                    send(metaMessage.handshake(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            LogUtil.d(TAG, "received: " + text);
            try {
                // A frame holds either one message or an array of them. A parse error stops the
                // rest of the frame and is only printed.
                Object value = new JSONTokener(text).nextValue();
                if (value instanceof JSONArray) {
                    JSONArray messages = (JSONArray) value;
                    for (int i = 0; i < messages.length(); i++) {
                        handleMessage(messages.getJSONObject(i));
                    }
                } else {
                    handleMessage((JSONObject) value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close lets onClosed follow.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtil.d(TAG, "socket closed: " + code);
            closed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            LogUtil.d(TAG, "socket failure: " + t);
            // A failed connect or a broken socket also goes through closed(), so the listener
            // hears onDisconnectedServer.
            closed();
        }
    };
}
