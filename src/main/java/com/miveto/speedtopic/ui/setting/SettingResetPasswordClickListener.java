/*
 * The single-type import of ResetPasswordActivity takes precedence over a same-named class in this
 * package, so the click starts the ui.more.setting screen.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

import com.miveto.speedtopic.ui.more.setting.ResetPasswordActivity;

/**
 * 打开修改密码（ui.more.setting 中更完整的那一页）
 */
class SettingResetPasswordClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingResetPasswordClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, ResetPasswordActivity.class));
	}
}
