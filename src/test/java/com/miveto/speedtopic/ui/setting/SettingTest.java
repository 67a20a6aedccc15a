/*
 * Robolectric tests of the settings screen and the screens it opens, plus static helpers that
 * SettingAccountTest also uses. The tests check that each row starts the expected activity, that
 * rating opens a market link, that logging out clears the user, that the notification switches
 * persist, and that the about screen shows the version. signedIn goes through the real login
 * screen, so any test that needs a signed-in user must call it after the server is started in
 * setUp.
 */
package com.miveto.speedtopic.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.activitys.EntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A user registered by mobile with password secret1, signed in on the login screen; returns the uid. */
	static String signedIn() throws Exception {
		return signedIn("");
	}

	/** Signs in as a new user registered with these profile fields, e.g. "&gender=2". */
	static String signedIn(String profile) throws Exception {
		// A fresh mobile number per call gives each test its own account.
		String mobile = Screens.uniqueMobile();
		Screens.registered("mobile=" + mobile + "&area_code=86&password=secret1&nickname=Lin" + profile);
		// Logs in through the real LoginActivity, then waits for MainActivity so the stored uid is
		// in place before it is read.
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		type(login, R.id.edt_account, mobile);
		type(login, R.id.edt_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		Screens.awaitStarted(login, MainActivity.class);
		return UserSharedPreferencesUtil.getInstance().getUserID();
	}

	/** The user's record on the stand-in server. */
	static JSONObject account(String uid) throws Exception {
		// Maps uid to a position in the store's users array: uid 1001 is index 0, so "1003" reads
		// users[2].
		return new JSONObject(StandInServer.get("/_store")).getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 1001);
	}

	private static SettingActivity setting() {
		return Screens.start(SettingActivity.class, new Intent());
	}

	/**
	 * Taps the row with this text and returns the class name of the next started activity. Reading
	 * the shadow's queue consumes the entry, so repeated calls each see the activity from their
	 * own tap.
	 */
	private static String opened(Activity from, String row) {
		Screens.tap(from.getWindow().getDecorView(), row);
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMoreTabsSettingsRowOpensSettingsAndBackReturns() throws Exception {
		signedIn();
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.awaitSplash(main);
		Screens.tap(main.getWindow().getDecorView(), "更多");
		main.findViewById(R.id.layout_setting_bar).performClick();
		SettingActivity setting = (SettingActivity) Screens.follow(main);
		assertEquals("设置", text(setting, R.id.tvTopTitle));
		setting.findViewById(R.id.ivTopLeftImg).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void rowsOpenTheirScreensAndTheFullerTwins() {
		SettingActivity setting = setting();
		assertEquals(UserInfoActivity.class.getName(), opened(setting, "个人资料"));
		assertEquals(SetMsgNoticeActivity.class.getName(), opened(setting, "新消息通知"));
		assertEquals(AboutUsActivity.class.getName(), opened(setting, "关于我们"));
		// These rows open classes in ui.more.setting, which share simple names with the classes in
		// this package that SettingAccountTest uses. They must therefore be fully qualified.
		assertEquals(com.miveto.speedtopic.ui.more.setting.BlacklistActivity.class.getName(), opened(setting, "黑名单"));
		assertEquals(com.miveto.speedtopic.ui.more.setting.FeedbackActivity.class.getName(), opened(setting, "意见反馈"));
		assertEquals(com.miveto.speedtopic.ui.more.setting.ResetPasswordActivity.class.getName(), opened(setting, "修改密码"));
	}

	@Test
	public void rateOpensTheAppStorePageAndStopsAskingForRatings() {
		SettingActivity setting = setting();
		Screens.tap(setting.getWindow().getDecorView(), "给我们评分");
		Intent market = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.miveto.speedtopic", market.getDataString());
		// Rating also records that the user has rated.
		assertTrue(UserSharedPreferencesUtil.UsageState.getRateUsState());
	}

	@Test
	public void logOutClearsTheUserAndShowsTheEntryScreen() throws Exception {
		signedIn();
		SettingActivity setting = setting();
		Screens.tap(setting.getWindow().getDecorView(), "退出登录");
		// Logout takes effect only after it is confirmed in the dialog.
		Screens.tapInDialog("退出");
		assertNull(UserSharedPreferencesUtil.getInstance().getUserID());
		assertFalse(MfApplication.getApplication().isLoggedIn());
		assertTrue(setting.isFinishing());
		Activity entry = Screens.follow(setting);
		assertTrue(entry instanceof EntryActivity);
	}

	@Test
	public void soundAndVibrationSwitchesAreKeptAcrossRestarts() {
		SetMsgNoticeActivity notice = Screens.start(SetMsgNoticeActivity.class, new Intent());
		CheckBox sound = (CheckBox) notice.findViewById(R.id.cbx_switch_sound);
		CheckBox vibrate = (CheckBox) notice.findViewById(R.id.cbx_switch_vibrate);
		// Both switches start checked.
		assertTrue(sound.isChecked());
		assertTrue(vibrate.isChecked());
		sound.performClick();
		// Finishing and starting a new instance shows that the state comes from stored settings,
		// not from the old views: sound off, vibrate still on.
		notice.finish();

		SetMsgNoticeActivity again = Screens.start(SetMsgNoticeActivity.class, new Intent());
		assertFalse(((CheckBox) again.findViewById(R.id.cbx_switch_sound)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.cbx_switch_vibrate)).isChecked());
		// Toggling both again flips the stored values: sound back to 1, vibrate to 0.
		again.findViewById(R.id.cbx_switch_vibrate).performClick();
		again.findViewById(R.id.cbx_switch_sound).performClick();
		assertEquals(1, com.miveto.speedtopic.util.SessionManager.getInstance(again).getSoundSwitch());
		assertEquals(0, com.miveto.speedtopic.util.SessionManager.getInstance(again).getVibrateSwitch());
	}

	@Test
	public void aboutShowsTheVersionAndTheUpdateCheckAnswers() throws Exception {
		AboutUsActivity about = Screens.start(AboutUsActivity.class, new Intent());
		assertEquals("当前版本 1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.tv_update).performClick();
		Screens.awaitToast("已是最新版本");
	}
}
