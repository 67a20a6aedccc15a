/*
 * Handles the password change reply with a toast either way. Only success finishes the screen, so
 * after a failure the user can edit and submit again.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

/**
 * 修改密码的回复：成功则关闭；失败则留在本页
 */
class ResetPasswordSubmitCallback extends com.a.a.e.a {

	private final ResetPasswordActivity activity;

	ResetPasswordSubmitCallback(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "修改失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
