/*
 * Second step of the city picker. It lists the cities of the province passed in the "province"
 * extra, looked up in CityData.citiesByProvince, using a plain text row layout. Row taps go to
 * SelectCityItemClickListener, which is given this activity and so can reach the package-visible
 * province and cities fields.
 */
package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.CityData;

public class SelectCityCityActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Holds whatever citiesByProvince returns for the province; the same array backs the list
	 * rows, so a row position indexes straight into it.
	 */
	String[] cities;
	String province;

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);

		((TextView) findViewById(R.id.tvTopTitle)).setText("城市");

		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_text_item, cities));
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new SelectCityBackClickListener(this));

		listView.setOnItemClickListener(new SelectCityItemClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city_province);

		if (getIntent().getExtras() != null) {
			// The lookup key must match a province string exactly, as the province screen passes
			// it.
			province = getIntent().getStringExtra("province");
		} else {
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Runs after the extras check and before initViews, which needs the array for its adapter.
		cities = CityData.citiesByProvince.get(province);

		initViews();
		initListeners();
	}
}
