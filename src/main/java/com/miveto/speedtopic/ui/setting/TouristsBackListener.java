/*
 * Finishes the account binding screen on click without binding.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不绑定，关闭
 */
class TouristsBackListener implements View.OnClickListener {

	private final TouristsBindActivity activity;

	TouristsBackListener(TouristsBindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
