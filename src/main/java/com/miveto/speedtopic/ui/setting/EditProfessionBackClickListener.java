/*
 * Finishes the profession editor without setting a result, so the caller receives nothing.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不保存，关闭职业编辑
 */
class EditProfessionBackClickListener implements View.OnClickListener {

	private final EditProfessionActivity activity;

	EditProfessionBackClickListener(EditProfessionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
