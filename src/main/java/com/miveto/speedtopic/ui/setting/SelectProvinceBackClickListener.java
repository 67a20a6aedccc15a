/*
 * Finishes the province list without setting a result, so the profile screen that started it gets
 * no city change.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：不选城市，关闭
 */
class SelectProvinceBackClickListener implements View.OnClickListener {

	private final SelectCityProvinceActivity activity;

	SelectProvinceBackClickListener(SelectCityProvinceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
