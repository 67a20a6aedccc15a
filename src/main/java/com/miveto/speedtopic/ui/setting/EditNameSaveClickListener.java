/*
 * Delegates the save click to the name editor's save method.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 保存姓名
 */
class EditNameSaveClickListener implements View.OnClickListener {

	private final EditNameActivity activity;

	EditNameSaveClickListener(EditNameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.save();
	}
}
