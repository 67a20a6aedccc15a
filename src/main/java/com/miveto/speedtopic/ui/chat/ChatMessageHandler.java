/*
 * Appends each ChatMessage posted to this handler to the open chat's adapter, on the handler's
 * thread. Other objects are ignored, and so is a message that arrives before the adapter exists.
 */
package com.miveto.speedtopic.ui.chat;

import android.os.Handler;
import android.os.Message;

/**
 * 打开着的聊天的 Handler：收到的 ChatMessage 接到列表后
 */
class ChatMessageHandler extends Handler {

	private final ChatBaseActivity activity;

	ChatMessageHandler(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof ChatMessage && activity.chatAdapter != null) {
			activity.chatAdapter.addMessage((ChatMessage) msg.obj);
		}
	}
}
