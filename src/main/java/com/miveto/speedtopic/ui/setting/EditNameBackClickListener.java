/*
 * Finishes the name editor without setting a result, so the caller gets nothing.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不保存，关闭姓名编辑
 */
class EditNameBackClickListener implements View.OnClickListener {

	private final EditNameActivity activity;

	EditNameBackClickListener(EditNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
