/*
 * Handles the bind reply. The email fixed at construction is saved to user preferences only on
 * success, before the screen closes. A failure keeps the screen open for another try.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.BaseJson;

/**
 * 绑定账号的回复：成功后记下绑定的邮箱并关闭
 */
class TouristsBindCallback extends com.a.a.e.a {

	private final TouristsBindActivity activity;
	private final String email;

	TouristsBindCallback(TouristsBindActivity activity, String email) {
		this.activity = activity;
		this.email = email;
	}

	@Override
	public void onSuccess(BaseJson json) {
		UserSharedPreferencesUtil.getInstance().setEmail(email);
		Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
