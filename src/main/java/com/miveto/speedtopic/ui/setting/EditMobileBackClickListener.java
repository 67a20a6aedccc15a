/*
 * Finishes the mobile editor without setting a result, so the caller receives no new value.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不保存，关闭手机号编辑
 */
class EditMobileBackClickListener implements View.OnClickListener {

	private final EditMobileActivity activity;

	EditMobileBackClickListener(EditMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
