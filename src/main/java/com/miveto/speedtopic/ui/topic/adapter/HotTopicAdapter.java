/*
 * Binds a topic row: author nickname, formatted time, content, the first picture if there is one,
 * and the love and comment counts. The image server base URL is read once from SessionManager when
 * the adapter is built, and picture paths are appended to it.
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
 * 话题列表的行：作者、时间、内容、第一张图片、喜欢数和评论数
 */
public class HotTopicAdapter extends BaseArrayAdapter<TopicInfo> {

	/**
	 * Read once at construction, and every picture URL is this prefix followed by the topic's
	 * stored path.
	 */
	private final String imageBaseUrl;

	public HotTopicAdapter(Context context, ArrayList<TopicInfo> topics) {
		super(context, topics);
		imageBaseUrl = SessionManager.getInstance(context).getImageServerUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates item_topic and looks up its six views, while a recycled row
		// takes its ViewHolder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_topic, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.picView = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.lovesView = (TextView) convertView.findViewById(R.id.tv_loves);
			holder.commentsView = (TextView) convertView.findViewById(R.id.tv_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicInfo topic = getItem(position);
		holder.nameView.setText(topic.user.nickname);
		holder.timeView.setText(StringUtils.formatTime(mCtx, topic.time));
		holder.contentView.setText(topic.content);
		// The picture view is hidden for topics without pictures and made visible otherwise,
		// because a recycled row may still carry the previous topic's visibility.
		if (topic.pics.isEmpty()) {
			holder.picView.setVisibility(View.GONE);
		} else {
			holder.picView.setVisibility(View.VISIBLE);
			// Only the first picture is shown. The URL is the base URL with pics.get(0) appended
			// and no separator added, so the stored path must fit onto the base as it is.
			ImageLoader.getInstance().displayImage(imageBaseUrl + topic.pics.get(0), holder.picView, DisplayOptions.getOptions(true));
		}
		// Counts get text labels, so 3 loves reads 喜欢 3 and 7 comments reads 评论 7.
		holder.lovesView.setText("喜欢 " + topic.loves);
		holder.commentsView.setText("评论 " + topic.comments);
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView, timeView, contentView, lovesView, commentsView;
		ImageView picView;
	}
}
