/*
 * Finishes the topic detail activity when the back view is clicked.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 返回
 */
class DetailBackListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	DetailBackListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
