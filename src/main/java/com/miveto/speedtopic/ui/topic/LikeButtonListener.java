/*
 * Clicking like calls the activity's praiseTopic with the activity as context, the serverUrl and
 * the shown topic's id.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 喜欢按钮：点赞
 */
class LikeButtonListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	LikeButtonListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.praiseTopic(activity, activity.serverUrl, activity.topic.id);
	}
}
