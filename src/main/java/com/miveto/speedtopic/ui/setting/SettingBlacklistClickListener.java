/*
 * The single-type import of BlacklistActivity takes precedence over a same-named class in this
 * package, so the click starts the ui.more.setting screen.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

import com.miveto.speedtopic.ui.more.setting.BlacklistActivity;

/**
 * 打开黑名单管理（ui.more.setting 中更完整的那一页）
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
