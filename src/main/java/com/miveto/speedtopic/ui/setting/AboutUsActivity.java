/*
 * Shows the about screen. onCreate reads the installed app's version name from PackageManager,
 * then setupViews puts it into the version label and wires the back and update buttons to
 * listeners that are each given this activity.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
	private String versionName;

	private void setupViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("关于我们");
		((TextView) findViewById(R.id.tv_version)).setText("当前版本 "
				+ versionName);

		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new AboutUsBackClickListener(this));
		findViewById(R.id.tv_update).setOnClickListener(
				new AboutUsUpdateClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the lookup throws, versionName stays null, and the string concatenation in
			// setupViews then shows the text "null" after the prefix.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Must run after versionName is assigned, because setupViews copies it into the label only
		// once.
		setupViews();
	}
}
