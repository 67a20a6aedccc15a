/*
 * Delegates the save click to the mobile editor's save method.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 保存手机号
 */
class EditMobileSaveClickListener implements View.OnClickListener {

	private final EditMobileActivity activity;

	EditMobileSaveClickListener(EditMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.save();
	}
}
