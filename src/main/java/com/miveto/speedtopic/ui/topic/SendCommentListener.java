/*
 * Clicking send only calls the activity's sendComment.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 发送评论
 */
class SendCommentListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	SendCommentListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendComment();
	}
}
