/*
 * Starts the profile screen, leaving settings on the back stack.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 打开个人资料
 */
class SettingProfileClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingProfileClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserInfoActivity.class));
	}
}
