/*
 * Lays out each old-style chat message. The time line shows only when the message asks for it, the
 * text is taken from the JSON body, a failure marker shows for failed messages, and the row sits
 * right when the sender is the signed-in user. Only the context, list and selfId of the
 * constructor are kept.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.VoicePlayer;

import java.util.ArrayList;

/**
 * 旧版聊天的消息行：需要时显示时间，自己的消息靠右，发送失败的注明
 */
public class ChatMessageAdapter extends BaseArrayAdapter<ChatMessage> {

	private final int selfId;

	public ChatMessageAdapter(Context context, ArrayList<ChatMessage> messages, int selfId, int recvId, String recvAvatar,
			VoicePlayer voicePlayer) {
		super(context, messages);
		this.selfId = selfId;
	}

	/**
	 * Appends to the list shared with the activity and redraws; ChatMessageHandler calls this for
	 * each incoming message.
	 */
	public void addMessage(ChatMessage message) {
		mObjects.add(message);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_message, parent, false);
		}
		ChatMessage message = getItem(position);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		timeView.setVisibility(message.isShowTime() ? View.VISIBLE : View.GONE);
		// The text is set even when hidden, so the view is ready if showTime changes.
		timeView.setText(DateFormat.format("MM-dd HH:mm", message.getTime() * 1000));
		((TextView) convertView.findViewById(R.id.tv_content)).setText(new PendingMessage(message.getContent()).getText());
		convertView.findViewById(R.id.tv_state).setVisibility(
				message.getStatus() == ChatMessage.STATUS_FAILED ? View.VISIBLE : View.GONE);
		((LinearLayout) convertView.findViewById(R.id.layout_content)).setGravity(
				message.getSendId() == selfId ? Gravity.RIGHT : Gravity.LEFT);
		return convertView;
	}
}
