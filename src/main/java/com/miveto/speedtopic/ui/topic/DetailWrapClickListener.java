/*
 * Tapping the topic area clears the reply target, setting replyId to 0 and the hint back to 评论,
 * the same state CommentTopicCallback restores after a send.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 点话题本身：评论话题，不再回复评论
 */
class DetailWrapClickListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	DetailWrapClickListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.replyId = 0;
		activity.inputEdit.setHint("评论");
	}
}
