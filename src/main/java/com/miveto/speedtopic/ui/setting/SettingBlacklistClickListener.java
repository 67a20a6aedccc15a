package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 打开黑名单管理
 */
class SettingBlacklistClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingBlacklistClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, BlacklistActivity.class));
	}
}
