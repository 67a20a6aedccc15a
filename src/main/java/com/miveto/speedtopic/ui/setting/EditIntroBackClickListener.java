/*
 * Finishes the intro editor without setting a result, so the caller receives no new value.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不保存，关闭个人介绍编辑
 */
class EditIntroBackClickListener implements View.OnClickListener {

	private final EditIntroActivity activity;

	EditIntroBackClickListener(EditIntroActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
