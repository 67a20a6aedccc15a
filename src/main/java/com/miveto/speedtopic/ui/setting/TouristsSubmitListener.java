/*
 * Delegates the bind click to the activity's submitBind.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 提交账号绑定
 */
class TouristsSubmitListener implements View.OnClickListener {

	private final TouristsBindActivity activity;

	TouristsSubmitListener(TouristsBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitBind();
	}
}
