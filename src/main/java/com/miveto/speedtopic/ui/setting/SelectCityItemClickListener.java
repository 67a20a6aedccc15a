/*
 * Returns the tapped city together with its province to the province list, then closes.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选中城市：以结果码 1 交回城市和省份
 */
class SelectCityItemClickListener implements AdapterView.OnItemClickListener {

	private final SelectCityCityActivity activity;

	SelectCityItemClickListener(SelectCityCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// position indexes the activity's cities array directly, so the list must show cities in
		// that array's order.
		data.putExtra("city", activity.cities[position]);
		data.putExtra("province", activity.province);
		activity.setResult(Activity.RESULT_FIRST_USER, data);
		activity.finish();
	}
}
