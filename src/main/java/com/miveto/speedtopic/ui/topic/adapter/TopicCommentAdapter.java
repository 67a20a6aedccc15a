/*
 * Renders topic comments as rows showing avatar, nickname, formatted time and text. A ViewHolder
 * is cached in each row's tag, so recycled rows skip findViewById. Avatar paths are relative. The
 * image server base URL is read once from SessionManager at construction and put in front of each
 * avatar path before Universal Image Loader loads it.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;

import java.util.ArrayList;

/**
 * 话题的评论：头像、昵称、时间和内容，回复的评论在内容前写"回复 昵称："
 */
public class TopicCommentAdapter extends BaseArrayAdapter<TopicComment> {

	private final String imageBaseUrl;

	public TopicCommentAdapter(Context context, ArrayList<TopicComment> comments) {
		super(context, comments);
		// The base URL is read only here, so if the image server changes while the adapter lives,
		// the adapter does not see it.
		imageBaseUrl = SessionManager.getInstance(context).getImageServerUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_topic_comment, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicComment comment = getItem(position);
		// The avatar URL is a plain concatenation: base "B" and avatar "a.jpg" give "Ba.jpg", so
		// any separator must already be in one of the two.
		ImageLoader.getInstance().displayImage(imageBaseUrl + comment.user.avatar, holder.avatarView, DisplayOptions.getDefaultOptions());
		holder.nameView.setText(comment.user.nickname);
		holder.timeView.setText(StringUtils.formatTime(mCtx, comment.time));
		if (StringUtils.isEmpty(comment.reNickname)) {
			holder.contentView.setText(comment.content);
		} else {
			// For reNickname "X" and content "hi", the row reads "回复 X：hi".
			holder.contentView.setText("回复 " + comment.reNickname + "：" + comment.content);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView nameView, timeView, contentView;
	}
}
