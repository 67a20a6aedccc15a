/*
 * Walks the account screens against StandInServer: logging in by mobile or email, registering
 * through the entry, profile, mobile and SMS-code screens, the area-code rule on the next button,
 * and the crop screen. Each test starts from a new user after making sure the server runs. Screens
 * are driven by typing into fields and clicking. The next screen is reached with Screens.follow or
 * Screens.awaitStarted. Picker results are fed back with receiveResult in the order the profile
 * screen asks for them.
 */
package com.miveto.speedtopic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.EditText;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.FileManager;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.activitys.CropPictureActivity;
import com.miveto.speedtopic.ui.activitys.EntryActivity;
import com.miveto.speedtopic.ui.activitys.RegisterCreateInfoActivity;
import com.miveto.speedtopic.ui.activitys.RegisterMobileActivity;
import com.miveto.speedtopic.ui.activitys.RegisterMobileCheckActivity;
import com.miveto.speedtopic.widget.zhyclippic.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	/**
	 * Casts the found view to EditText, so an id of any other view type throws ClassCastException.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Only starts the login screen and clicks; callers wait for the outcome themselves.
	 */
	private static LoginActivity logIn(String account, String password) {
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		type(login, R.id.edt_account, account);
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void aUserLogsInWithMobileOrEmailAndAWrongPasswordIsRefused() throws Exception {
		String mobile = Screens.uniqueMobile();
		String email = mobile + "@example.com";
		JSONObject byMobile = Screens.registered("mobile=" + mobile + "&area_code=86&password=secret1&nickname=Lin");
		// This account has its own password and nickname, so the nickname after the second login
		// shows which account was used.
		Screens.registered("email=" + email + "&password=secret2&nickname=Mei");

		LoginActivity wrong = logIn(mobile, "secret9");
		Screens.awaitToast("密码错误");
		// A refused login starts no activity and leaves no access token stored.
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertNull(UserSharedPreferencesUtil.getInstance().getAccessToken());

		Screens.awaitStarted(logIn(mobile, "secret1"), MainActivity.class);
		assertEquals(byMobile.getJSONObject("token").getString("uid"), UserSharedPreferencesUtil.getInstance().getUserID());
		assertEquals("Lin", UserSharedPreferencesUtil.getInstance().getNickname());
		assertEquals(true, MfApplication.getApplication().isLoggedIn());

		// Logging in again on a fresh login screen switches the stored profile to the email
		// account.
		Screens.awaitStarted(logIn(email, "secret2"), MainActivity.class);
		assertEquals("Mei", UserSharedPreferencesUtil.getInstance().getNickname());
	}

	private static File photo() throws Exception {
		// A 200 by 150 JPEG of one colour in the cache dir; each call overwrites the same file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3F51B5);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** From the entry screen through the profile to the mobile screen, as a new user. */
	private static RegisterMobileActivity fillProfile(String name) throws Exception {
		EntryActivity entry = Screens.start(EntryActivity.class, new Intent());
		type(entry, R.id.edt_name, name);
		entry.findViewById(R.id.btn_register).performClick();
		RegisterCreateInfoActivity info = (RegisterCreateInfoActivity) Screens.follow(entry);

		// the avatar: a photo from the gallery, cropped
		info.findViewById(R.id.img_avatar).performClick();
		// The avatar dialog offers gallery or camera. Choosing the gallery starts an activity,
		// whose result returns the photo's file URI.
		Screens.tapInDialog("相册");
		Intent gallery = shadowOf(info).getNextStartedActivity();
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		// The crop intent is peeked, not taken, so Screens.follow can still start it and the
		// result can be sent back under that same intent.
		Intent cropIntent = shadowOf(info).peekNextStartedActivity();
		CropPictureActivity crop = (CropPictureActivity) Screens.follow(info);
		crop.findViewById(R.id.select).performClick();
		// The crop screen's result code and data are handed to the profile screen as the answer to
		// its crop request.
		shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		info.findViewById(R.id.edt_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 4 is May.
		picker.updateDate(1994, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		info.findViewById(R.id.edt_hometown).performClick();
		Intent city = shadowOf(info).getNextStartedActivity();
		// the city picker (ui.setting.SelectCityProvinceActivity) answers with result code 1
		shadowOf(info).receiveResult(city, 1, new Intent().putExtra("province", "广东").putExtra("city", "深圳"));
		info.findViewById(R.id.edt_gender).performClick();
		Screens.tapInDialog("男");
		// Next is clicked only after the avatar, birthday, hometown and gender are set.
		info.findViewById(R.id.btn_next).performClick();
		return (RegisterMobileActivity) Screens.follow(info);
	}

	@Test
	public void withNoCameraAppTakingTheAvatarPhotoShowsAnError() throws Exception {
		EntryActivity entry = Screens.start(EntryActivity.class, new Intent());
		type(entry, R.id.edt_name, "小林");
		entry.findViewById(R.id.btn_register).performClick();
		RegisterCreateInfoActivity info = (RegisterCreateInfoActivity) Screens.follow(entry);
		// With storage mounted and activity checking on, the camera intent finds no app to handle
		// it, so the screen must show its error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		info.findViewById(R.id.img_avatar).performClick();
		Screens.tapInDialog("拍照");
		Screens.awaitToast("出错了");
	}

	private static void submitMobile(RegisterMobileActivity mobileScreen, String mobile) {
		type(mobileScreen, R.id.edt_area_code, "+86");
		type(mobileScreen, R.id.edt_mobile, mobile);
		type(mobileScreen, R.id.edt_password, "secret1");
		mobileScreen.findViewById(R.id.btn_next).performClick();
		// The mobile number is confirmed in a dialog before it is submitted.
		Screens.tapInDialog("确定");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aNewUserRegistersByMobileWithTheSmsCodeAndAnExistingMobileIsRefused() throws Exception {
		String mobile = Screens.uniqueMobile();
		RegisterMobileActivity mobileScreen = fillProfile("小林");
		submitMobile(mobileScreen, mobile);
		RegisterMobileCheckActivity check = Screens.start(RegisterMobileCheckActivity.class,
				Screens.awaitStarted(mobileScreen, RegisterMobileCheckActivity.class));
		// The test expects StandInServer to accept the code 1234.
		type(check, R.id.edt_code, "1234");
		check.findViewById(R.id.btn_next).performClick();
		Screens.awaitStarted(check, MainActivity.class);

		String uid = UserSharedPreferencesUtil.getInstance().getUserID();
		assertNotNull(uid);
		JSONObject account = new JSONObject(StandInServer.get("/_store")).getJSONArray("users")
				.getJSONObject(Integer.parseInt(uid) - 1001);
		assertEquals(mobile, account.getString("mobile"));
		assertEquals("小林", account.getString("nickname"));
		assertEquals("广东 深圳", account.getString("hometown"));
		// The gender option tapped in the dialog is stored as 1, and the hometown as province and
		// city joined by a space.
		assertEquals(1, account.getInt("gender"));
		// the cropped avatar was uploaded and is served back
		assertNotNull(StandInServer.get("/files/" + account.getString("avatar")));

		// A new session registers the same mobile again. The server refuses it with a toast, and
		// no screen is started.
		Screens.newUser();
		RegisterMobileActivity again = fillProfile("小美");
		submitMobile(again, mobile);
		Screens.awaitToast("该手机号已经注册过了");
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void theNextButtonFollowsTheAreaCode() throws Exception {
		// createIntent supplies the profile values that the earlier screens would pass: picture
		// path, nickname, a time value, hometown and gender.
		RegisterMobileActivity screen = Screens.start(RegisterMobileActivity.class, RegisterMobileActivity.createIntent(
				RuntimeEnvironment.getApplication(), photo().getPath(), "小林", 769392000L, "广东 深圳", 1));
		type(screen, R.id.edt_area_code, "+86");
		type(screen, R.id.edt_mobile, "12345");
		type(screen, R.id.edt_password, "secret1");
		// With +86 a five-digit mobile keeps next disabled, while with +852 the same number
		// enables it.
		assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
		type(screen, R.id.edt_area_code, "+852");
		assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCropKeepsItsPaddingAndSaysWhenItCannotBeSaved() throws Exception {
		CropPictureActivity crop = Screens.start(CropPictureActivity.class,
				CropPictureActivity.createIntent(RuntimeEnvironment.getApplication(), photo().getPath()));
		ClipImageLayout clip = (ClipImageLayout) crop.findViewById(R.id.clipImageLayout);
		// The clip box's width shrinks by the padding on both sides, using pixels converted from
		// 20 dp.
		int width = clip.clip().getWidth();
		clip.setHorizontalPadding(20);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, crop.getResources().getDisplayMetrics());
		assertEquals(width - 2 * padding, clip.clip().getWidth());

		// a folder where the cropped picture goes
		File blocked = new File(FileManager.appTempPath() + "croped_picture.jpeg");
		blocked.delete();
		// A directory at the output path makes writing the cropped JPEG fail, so the screen must
		// show its error toast and stay open.
		assertTrue(blocked.mkdirs());
		try {
			crop.findViewById(R.id.select).performClick();
			assertEquals("出错，请重试", ShadowToast.getTextOfLatestToast());
			assertFalse(crop.isFinishing());
		} finally {
			// Deleted in finally so later runs can write the file.
			blocked.delete();
		}
	}
}
