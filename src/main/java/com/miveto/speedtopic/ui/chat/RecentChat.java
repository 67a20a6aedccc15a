/*
 * Record of one recent conversation: the partner, the unread count, the last message and its time.
 * The fields match the columns of the recent_chat table.
 */
package com.miveto.speedtopic.ui.chat;

/**
 * 最近会话：对方、未读数、最后一条消息和时间
 */
public class RecentChat {

	private int userId;
	private int unreadCount;
	private String lastMessage;
	private long time;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
