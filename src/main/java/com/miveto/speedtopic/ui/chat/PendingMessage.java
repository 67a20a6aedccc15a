package com.miveto.speedtopic.ui.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息的内容 {"type": 1, "text": "..."}；type 1000 的消息不提醒
 */
public class PendingMessage {
    private int type;
    private String text = "";

    public PendingMessage(String body) {
        try {
            JSONObject json = new JSONObject(body);
            type = json.optInt("type");
            text = json.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
