/*
 * Closes the profile screen when its back view is clicked, by finishing the UserInfoActivity it
 * was built with.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭个人资料
 */
class UserInfoBackListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	UserInfoBackListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
