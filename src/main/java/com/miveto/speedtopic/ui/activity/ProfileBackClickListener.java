/*
 * Click listener that finishes its ProfileActivity, whatever view was clicked.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭主页
 */
class ProfileBackClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileBackClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
