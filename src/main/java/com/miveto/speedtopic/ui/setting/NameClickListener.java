/*
 * Opens the name editor with the current nickname in extra "data". Request code 11 tells the
 * activity's result handler which field the returned "data" value belongs to.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 点击姓名：打开编辑页，带上现在的值；保存后以请求码 11 交回
 */
class NameClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	NameClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, EditNameActivity.class);
		intent.putExtra("data", activity.userInfo.nickname);
		activity.startActivityForResult(intent, 11);
	}
}
