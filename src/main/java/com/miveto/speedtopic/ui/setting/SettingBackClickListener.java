/*
 * Finishes the settings screen on click, with no other cleanup.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭设置
 */
class SettingBackClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingBackClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
