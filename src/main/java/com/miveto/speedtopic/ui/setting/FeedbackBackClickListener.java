/*
 * Finishes the feedback screen on click without sending anything.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭意见反馈
 */
class FeedbackBackClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	FeedbackBackClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
