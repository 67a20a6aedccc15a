/*
 * Starts the about screen on top of settings, leaving settings on the back stack to return to.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 打开关于我们
 */
class SettingAboutUsClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingAboutUsClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, AboutUsActivity.class));
	}
}
