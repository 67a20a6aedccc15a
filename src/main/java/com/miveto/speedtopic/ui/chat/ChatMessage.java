package com.miveto.speedtopic.ui.chat;

/**
 * 一条本地保存的消息。type：1 聊天，2 通知，3 晚安
 */
public class ChatMessage {
    private int id;
    private int sendId;
    private int recvId;
    private int status;
    private String content;
    private int type;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public int getRecvId() {
        return recvId;
    }

    public void setRecvId(int recvId) {
        this.recvId = recvId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
