package com.miveto.speedtopic.ui.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * 检查更新：打开应用市场中本应用的页面，新版本在那里更新
 */
class AboutUsUpdateClickListener implements View.OnClickListener {

	private final AboutUsActivity activity;

	AboutUsUpdateClickListener(AboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未能启动应用市场", Toast.LENGTH_SHORT).show();
		}
	}
}
