/*
 * Opens the profession editor with the current profession in extra "data". Request code 13 tells
 * the activity's result handler which field the returned "data" value belongs to.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 点击职业：打开编辑页，带上现在的值；保存后以请求码 13 交回
 */
class ProfessionClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	ProfessionClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, EditProfessionActivity.class);
		intent.putExtra("data", activity.userInfo.profession);
		activity.startActivityForResult(intent, 13);
	}
}
