/*
 * Delegates the save click to the intro editor's save method.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 保存个人介绍
 */
class EditIntroSaveClickListener implements View.OnClickListener {

	private final EditIntroActivity activity;

	EditIntroSaveClickListener(EditIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.save();
	}
}
