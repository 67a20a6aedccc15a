package com.miveto.speedtopic.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

/**
 * 去应用市场给我们评分；评过之后不再自动请求评分
 */
class SettingRateClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingRateClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			// Reached only if startActivity did not throw, so the rated flag is set only when a
			// store app opened. If no app handles the URI, ActivityNotFoundException skips it and
			// shows a toast.
			UserSharedPreferencesUtil.UsageState.setRateUsState(true);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未能启动应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
