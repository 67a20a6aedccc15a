package com.miveto.speedtopic.fayeim.fayeclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Bayeux messages a FayeClient sends. Each one carries the ext set by setAllExt (for
 * example the access token), so a server extension can authenticate every message.
 */
public class MetaMessage {

    private JSONObject allExt = null;

    public MetaMessage() {}

    /**
     * A string that is not a JSON object leaves the messages without ext.
     */
    public void setAllExt(String ext) {
        try {
            allExt = new JSONObject(ext);
        } catch (JSONException e) {
            e.printStackTrace();
            allExt = null;
        }
    }

    JSONObject handshake() throws JSONException {
        JSONObject message = message("/meta/handshake", null);
        message.put("version", "1.0");
        message.put("supportedConnectionTypes", new JSONArray().put("websocket"));
        return message;
    }

    JSONObject connect(String clientId) throws JSONException {
        JSONObject message = message("/meta/connect", clientId);
        message.put("connectionType", "websocket");
        return message;
    }

    JSONObject disconnect(String clientId) throws JSONException {
        return message("/meta/disconnect", clientId);
    }

    JSONObject subscribe(String clientId, String channel) throws JSONException {
        JSONObject message = message("/meta/subscribe", clientId);
        message.put("subscription", channel);
        return message;
    }

    /**
     * data is a JSON object string; ext, when given, replaces the ext set by setAllExt.
     */
    JSONObject publish(String clientId, String channel, String data, String ext) throws JSONException {
        JSONObject message = message(channel, clientId);
        message.put("data", new JSONObject(data));
        if (ext != null) {
            message.put("ext", new JSONObject(ext));
        }
        return message;
    }

    private JSONObject message(String channel, String clientId) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("channel", channel);
        message.putOpt("clientId", clientId);
        message.putOpt("ext", allExt);
        return message;
    }
}
