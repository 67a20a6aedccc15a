/*
 * Clicking delete calls the activity's deleteTopic, passing the activity as context along with
 * serverUrl and the shown topic.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 删除按钮：删除自己的话题
 */
class DeleteButtonListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	DeleteButtonListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.deleteTopic(activity, activity.serverUrl, activity.topic);
	}
}
