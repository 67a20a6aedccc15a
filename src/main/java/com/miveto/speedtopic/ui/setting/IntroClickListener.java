/*
 * Opens the intro editor with the current intro in extra "data". Request code 12 tells the
 * activity's result handler which field the returned "data" value belongs to.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 点击个人介绍：打开编辑页，带上现在的值；保存后以请求码 12 交回
 */
class IntroClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	IntroClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, EditIntroActivity.class);
		intent.putExtra("data", activity.userInfo.intro);
		activity.startActivityForResult(intent, 12);
	}
}
