/*
 * Delegates the save click to the profession editor's save method, nothing more.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 保存职业
 */
class EditProfessionSaveClickListener implements View.OnClickListener {

	private final EditProfessionActivity activity;

	EditProfessionSaveClickListener(EditProfessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.save();
	}
}
