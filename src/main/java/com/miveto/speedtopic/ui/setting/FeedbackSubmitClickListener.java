/*
 * Delegates the send click to the feedback activity's submit method.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 发送反馈
 */
class FeedbackSubmitClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	FeedbackSubmitClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submit();
	}
}
