/*
 * First step of the city picker. It lists CityData.provinces with arrow rows, and row taps go to
 * SelectProvinceItemClickListener, which is given this activity. When a child screen answers with
 * RESULT_FIRST_USER, onActivityResult copies the city and province into a fresh intent, returns
 * them to this screen's caller with the same code, and closes this screen so the caller lands back
 * directly.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.CityData;

public class SelectCityProvinceActivity extends BaseActivity {
	private ListView listView;
	String[] provinces;

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);

		((TextView) findViewById(R.id.tvTopTitle)).setText("城市");

		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_text_item_with_right_arrow, provinces));
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new SelectProvinceBackClickListener(this));

		listView.setOnItemClickListener(new SelectProvinceItemClickListener(
				this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A city was picked: hand it and its province back to the caller
		if (resultCode == RESULT_FIRST_USER) {
			// Any other result code, such as the RESULT_CANCELED an activity returns when closed
			// with no result set, leaves this screen open for another pick.
			String city = data.getStringExtra("city");
			String province = data.getStringExtra("province");

			Intent returnIntent = new Intent();
			returnIntent.putExtra("city", city);
			returnIntent.putExtra("province", province);
			// The same code is passed up, so the caller of this screen also tests for
			// RESULT_FIRST_USER and reads the "city" and "province" extras.
			setResult(RESULT_FIRST_USER, returnIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city_province);

		provinces = CityData.provinces;

		initViews();
		initListeners();
	}
}
