/*
 * Settings hub. onCreate gets the application, a SessionManager built from it and the UserInfo
 * returned by AvatarUrls.getUserInfo, then initListeners wires the back button and each settings
 * row (profile, notices, blacklist, feedback, rate, about, password, logout) to its own listener.
 * Each listener is given this activity, so it can reach the package-visible app, userSession and
 * userInfo fields.
 */
package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.UserInfo;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.SessionManager;

public class SettingActivity extends BaseActivity {
	MfApplication app;
	SessionManager userSession;

	/**
	 * Read once in onCreate and not reloaded in this class, so coming back from another screen
	 * keeps the value loaded at creation.
	 */
	UserInfo userInfo;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("设置");
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new SettingBackClickListener(this));

		findViewById(R.id.profile_bar).setOnClickListener(
				new SettingProfileClickListener(this));

		findViewById(R.id.msg_notice_bar).setOnClickListener(
				new SettingMsgNoticeClickListener(this));

		findViewById(R.id.blacklist_bar).setOnClickListener(
				new SettingBlacklistClickListener(this));

		findViewById(R.id.feedback_bar).setOnClickListener(
				new SettingFeedbackClickListener(this));

		findViewById(R.id.rate_bar).setOnClickListener(
				new SettingRateClickListener(this));

		findViewById(R.id.aboutus_bar).setOnClickListener(
				new SettingAboutUsClickListener(this));

		findViewById(R.id.reset_password_bar).setOnClickListener(
				new SettingResetPasswordClickListener(this));

		findViewById(R.id.logout_bar).setOnClickListener(
				new SettingLogoutClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = MfApplication.getInstance();
		// Built from the application object, whereas the other settings screens pass context or
		// this.
		userSession = SessionManager.from(app);
		// Runs before initListeners, so userInfo is already set before any row can be tapped.
		userInfo = AvatarUrls.getUserInfo(this);

		initViews();
		initListeners();
	}
}
