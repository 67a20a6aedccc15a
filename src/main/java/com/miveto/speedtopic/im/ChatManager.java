/*
 * One lazily created instance sends each message as a JSON payload with media_type text, addressed
 * to a User recipient. When IM is not connected, the failure broadcast goes out at once on the
 * caller's thread. Otherwise it goes out only if the IM completion reports failure, and then on
 * the main thread. A successful send does nothing further here.
 */
package com.miveto.speedtopic.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.ui.chat.ChatAddress;
import com.miveto.speedtopic.ui.chat.PendingMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版聊天的发送：经应用唯一的 IM（IMCore）发给对方，内容同新版的文字消息。发送失败时广播
 * IM_BROADCAST_MESSAGE_FAILED（key_row_id 为本地消息 id）
 */
public class ChatManager {

	private static ChatManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public void sendMessage(String body, ChatAddress to, final int rowId, int type) {
		if (!IMCore.getInstance().isConnected()) {
			failed(rowId);
			return;
		}
		JSONObject info = new JSONObject();
		try {
			info.put("recipient_id", String.valueOf(to.userId));
			info.put("recipient_type", "User");
			info.put("media_type", "text");
			info.put("text_content", new PendingMessage(body).getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		IMCore.getInstance().sendPrivateMessageToUserID(info, IMCore.MessageType.Message, String.valueOf(to.userId),
				new IMCore.Completion() {
					@Override
					public void onFailure() {
						// Posting moves the failure broadcast onto the main thread, whichever
						// thread IMCore calls back on.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								failed(rowId);
							}
						});
					}

					@Override
					public void onSuccess(String messageID) {
					}
				});
	}

	private void failed(int rowId) {
		Intent intent = new Intent("android.intent.action.IM_BROADCAST_MESSAGE_FAILED");
		// The row id is the local message id the caller passed to sendMessage.
		intent.putExtra("key_row_id", rowId);
		MfApplication.getContext().sendBroadcast(intent);
	}
}
