/*
 * Starts the message notice settings screen, leaving settings on the back stack.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 打开新消息通知
 */
class SettingMsgNoticeClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingMsgNoticeClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, SetMsgNoticeActivity.class));
	}
}
