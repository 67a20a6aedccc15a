/*
 * Opens the city list for the tapped province, found by indexing the activity's provinces array
 * with the row position.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选中省份：打开它的城市列表，选中的城市经 onActivityResult 交回
 */
class SelectProvinceItemClickListener implements AdapterView.OnItemClickListener {

	private final SelectCityProvinceActivity activity;

	SelectProvinceItemClickListener(SelectCityProvinceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SelectCityCityActivity.class);
		intent.putExtra("province", activity.provinces[position]);
		// The province travels in extra "province" and is handed back alongside the city. Request
		// code 1 identifies this child's result.
		activity.startActivityForResult(intent, 1);
	}
}
