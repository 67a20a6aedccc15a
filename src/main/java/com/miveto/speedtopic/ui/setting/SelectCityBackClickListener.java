/*
 * Finishes the city list without setting a result, so the province list that started it receives
 * no city.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：回到省份列表
 */
class SelectCityBackClickListener implements View.OnClickListener {

	private final SelectCityCityActivity activity;

	SelectCityBackClickListener(SelectCityCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
