/*
 * Each row's message content is parsed into a Notice on every bind. The avatar, nickname, content
 * and extra text come from that Notice, and the time comes from the message itself. The avatar
 * path is appended to the image server base read once in the constructor.
 */
package com.miveto.speedtopic.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.Notice;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.SessionManager;

import java.util.ArrayList;

/**
 * 通知的行：本地消息的内容是一条通知（发起人、内容、附带的文字），时间是消息的时间
 */
public class NoticeAdapter extends BaseArrayAdapter<ChatMessage> {

	private final String imageServerUrl;

	public NoticeAdapter(Context context, ArrayList<ChatMessage> messages) {
		super(context, messages);
		imageServerUrl = SessionManager.getInstance(context).getImageServerUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_notice, parent, false);
		}
		ChatMessage message = getItem(position);
		// Nothing is cached, so scrolling back to a row parses its content again.
		Notice notice = Notice.parse(message.getContent());
		ImageLoader.getInstance().displayImage(imageServerUrl + notice.user.avatar, (ImageView) convertView.findViewById(R.id.img_avatar),
				DisplayOptions.getDefault());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(notice.user.nickname);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(notice.content);
		((TextView) convertView.findViewById(R.id.tv_extra_text)).setText(notice.extraText);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateFormat.format("MM-dd HH:mm", message.getTime() * 1000));
		// This row never shows the extra picture, even when a reused view had it visible.
		convertView.findViewById(R.id.img_extra_picture).setVisibility(View.GONE);
		return convertView;
	}
}
