/*
 * Starts the province picker for a result. The picked city comes back to UserInfoActivity's
 * onActivityResult under request code 14, so that handler must check the same code.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;

/**
 * 点击城市：先选省份再选城市，结果以请求码 14 交回
 */
class CityClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	CityClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, SelectCityProvinceActivity.class), 14);
	}
}
