package com.miveto.speedtopic.fayeim;

import org.json.JSONObject;

/**
 * One IM message as sent by the server. The defaults describe a type-1 received message stamped
 * now.
 */
public class FayeMessage {
    /**
     * These numbers match the server's "state" field, for example "2" is Sent.
     */
    public enum FayeMessageState {
        Failed(0),
        Sending(1),
        Sent(2),
        Recv(3),
        Read(4);

        private int value;

        FayeMessageState(int value) {
            this.value = value;
        }

        public int rawValue() {
            return value;
        }
    }

    public String mid = "";
    public String imSendId = "";
    public String imRecvId = "";
    public JSONObject content = new JSONObject();
    public int type = 1;
    public int state = FayeMessageState.Recv.rawValue();
    public boolean deleted = false;
    /**
     * Unix seconds, the same unit as the server's "time".
     */
    public long time = System.currentTimeMillis() / 1000;

    public String sendUserID() {
        return FayeIMUtil.convertToUserID(imSendId);
    }

    public String recvUserID() {
        return FayeIMUtil.convertToUserID(imRecvId);
    }

    public static FayeMessage parse(JSONObject data) {
        FayeMessage fayeMessage = new FayeMessage();
        fayeMessage.mid = data.optString("mid");
        fayeMessage.imSendId = data.optString("send_id");
        fayeMessage.imRecvId = data.optString("recv_id");
        // optJSONObject gives null when "content" is missing or not an object, which replaces the
        // empty default.
        fayeMessage.content = data.optJSONObject("content");
        // type and state arrive as strings such as "1". optInt parses them and falls back to the
        // default when they are missing or not numeric.
        fayeMessage.type = data.optInt("type", 1);
        fayeMessage.state = data.optInt("state", FayeMessageState.Recv.rawValue());
        fayeMessage.deleted = data.optBoolean("deleted");
        // time also arrives as a string, for example "1472821666". If it is missing, the time of
        // parsing is used.
        fayeMessage.time = data.optLong("time", System.currentTimeMillis() / 1000);
        return fayeMessage;
    }

    @Override
    public String toString() {
        String desc = "";
        desc += "mid: " + mid + ", ";
        desc += "imSendId: " + imSendId + ", ";
        desc += "imRecvId: " + imRecvId + ", ";
        desc += "content: " + content + ", ";
        desc += "type: " + type + ", ";
        desc += "state: " + state + ", ";
        desc += "deleted: " + deleted + ", ";
        desc += "time: " + time;

        return desc;
    }
}
