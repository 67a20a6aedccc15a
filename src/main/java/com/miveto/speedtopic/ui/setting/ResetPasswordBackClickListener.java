/*
 * Finishes the change-password screen on click without submitting anything.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭修改密码
 */
class ResetPasswordBackClickListener implements View.OnClickListener {

	private final ResetPasswordActivity activity;

	ResetPasswordBackClickListener(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
