/*
 * Mutable record of one stored message. ChatMessageManager fills it from a database row and stores
 * it again through insertMessage. The adapters read the time, status and sender to lay out rows.
 * showTime is not one of the stored columns, so it is lost on reload.
 */
package com.miveto.speedtopic.ui.chat;

/**
 * 本地保存的一条消息（旧版聊天、通知、晚安）。sendId / senderId 是同一个发送者，body / content 是同一段内容
 */
public class ChatMessage {

	/** 状态：1 自己发出，2 发送失败，3 收到的 */
	public static final int STATUS_FAILED = 2;

	/**
	 * Row id from the database. ChatMessageReceiver compares it with the failed row's id to find
	 * the in-memory copy.
	 */
	private int id;
	private int sendId;
	private int recvId;
	private int status;
	private int type;
	private String content;
	/**
	 * Seconds; the adapters multiply it by 1000 before formatting.
	 */
	private long time;
	private boolean showTime;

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

	public void setSenderId(int senderId) {
		this.sendId = senderId;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBody(String body) {
		this.content = body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
}
