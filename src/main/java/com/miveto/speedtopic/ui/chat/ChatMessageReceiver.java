/*
 * Handles two kinds of broadcast for the open chat. On a send-failure broadcast it marks the row
 * failed in the database and in the in-memory list, then redraws. Any other action marks the
 * conversation read.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 发送失败（key_row_id）：标记那条消息；有新消息：这个会话已读
 */
class ChatMessageReceiver extends BroadcastReceiver {

	private final ChatBaseActivity activity;

	ChatMessageReceiver(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.IM_BROADCAST_MESSAGE_FAILED".equals(intent.getAction())) {
			// A missing extra reads as 0.
			int rowId = intent.getIntExtra("key_row_id", 0);
			activity.messageStore.setStatus(rowId, ChatMessage.STATUS_FAILED);
			for (ChatMessage message : activity.messages) {
				if (message.getId() == rowId) {
					message.setStatus(ChatMessage.STATUS_FAILED);
				}
			}
			activity.chatAdapter.notifyDataSetChanged();
		} else {
			activity.markRead();
		}
	}
}
