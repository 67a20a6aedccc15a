/*
 * Immutable recipient address; the constructor is private, so it is built only through fromUserId.
 */
package com.miveto.speedtopic.ui.chat;

/**
 * 消息的收信地址：一个用户
 */
public class ChatAddress {

	public final int userId;

	private ChatAddress(int userId) {
		this.userId = userId;
	}

	public static ChatAddress fromUserId(int userId) {
		return new ChatAddress(userId);
	}
}
