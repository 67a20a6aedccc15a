/*
 * Delegates the submit click to the activity's submit method.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 提交新密码
 */
class ResetPasswordSubmitClickListener implements View.OnClickListener {

	private final ResetPasswordActivity activity;

	ResetPasswordSubmitClickListener(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submit();
	}
}
