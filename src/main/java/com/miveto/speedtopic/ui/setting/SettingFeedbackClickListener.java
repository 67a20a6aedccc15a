package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 打开意见反馈
 */
class SettingFeedbackClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingFeedbackClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
	}
}
