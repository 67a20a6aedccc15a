/*
 * Robolectric tests that drive the profile screen (UserInfoActivity) as a user would, then check
 * what it shows and what the StandInServer account keeps. setUp starts the server, makes a new
 * user and signs in through SettingTest's helpers, keeping the uid for later account(uid) lookups.
 * For each child screen the test taps a row, keeps the intent that was started and drives the
 * child. It then hands the child's result back to the parent with returnResult, so a test must
 * keep the order tap, follow, act, return. The camera is the one exception: its result is
 * delivered directly.
 */
package com.miveto.speedtopic.ui.setting;

import static com.miveto.speedtopic.ui.setting.SettingTest.account;
import static com.miveto.speedtopic.ui.setting.SettingTest.signedIn;
import static com.miveto.speedtopic.ui.setting.SettingTest.text;
import static com.miveto.speedtopic.ui.setting.SettingTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.provider.MediaStore;
import android.widget.ListView;

import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.CropPictureActivity;

import java.io.File;
import java.io.OutputStream;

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
public class UserInfoTest {

	/**
	 * Id of the account that setUp signed in; tests read that account from the server with
	 * account(uid) to see what was kept.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		// Order matters: the server must run before a user is made, and signedIn needs that user;
		// signedIn returns the uid later passed to account(...).
		StandInServer.ensureStarted();
		Screens.newUser();
		uid = signedIn();
	}

	/**
	 * Each call starts a fresh profile screen with an empty intent, so the edit test can open a
	 * second one to see the values reloaded.
	 */
	private static UserInfoActivity profile() {
		return Screens.start(UserInfoActivity.class, new Intent());
	}

	/** Hands the result the given screen set back to the one that started it for a result. */
	private static void returnResult(Activity from, Intent started, Activity child) {
		// Reads the child's result code and result intent from its shadow and delivers them to the
		// parent as the answer to started. The parent's shadow looks up the request code by that
		// intent, so it must be the very intent that started the child.
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAvatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		// Set before the profile screen starts, so the screen sees mounted external storage from
		// the outset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity info = profile();
		info.findViewById(R.id.layoutAvatar).performClick();
		Screens.tapInDialog("拍照");
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the camera writes its photo into the media store row it was given
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		// A 200x150 solid bitmap compressed at JPEG quality 90 is enough to make a non-empty photo
		// file.
		bitmap.eraseColor(0xFF3F51B5);
		// The output Uri is the one the screen put into EXTRA_OUTPUT, so the photo lands where the
		// screen will look for it.
		try (OutputStream out = info.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with a null intent: the screen has to find the photo through the Uri it chose,
		// not through the result data.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

		// peek, not get, leaves the crop intent queued for Screens.follow while keeping a
		// reference for handing the crop result back.
		Intent cropIntent = shadowOf(info).peekNextStartedActivity();
		// The crop screen is given a file path, and the camera's photo must already be written
		// there.
		assertTrue(new File(cropIntent.getStringExtra("photo_path")).length() > 0);
		CropPictureActivity crop = (CropPictureActivity) Screens.follow(info);
		// Tapping select sets the crop screen's result, which returnResult then delivers to the
		// profile screen.
		crop.findViewById(R.id.select).performClick();
		returnResult(info, cropIntent, crop);

		Screens.awaitToast("头像已更新");
		// The avatar is checked three ways: its name is kept on the account, it matches what
		// AvatarUrls reads locally, and it is served as a non-empty file under /files/.
		String avatar = account(uid).getString("avatar");
		assertEquals(avatar, AvatarUrls.getAvatarUrl(info));
		assertTrue(StandInServer.get("/files/" + avatar).length() > 0);
	}

	@Test
	public void aGalleryFileThatIsNoPictureIsRefused() throws Exception {
		UserInfoActivity info = profile();
		info.findViewById(R.id.layoutAvatar).performClick();
		Screens.tapInDialog("相册");
		Intent gallery = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A gallery result pointing at a text file must be refused with a toast, and no crop
		// screen may be started.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/notes.txt"))));
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void genderBirthdayAndCityAreShownAndKeptByTheServer() throws Exception {
		UserInfoActivity info = profile();
		info.findViewById(R.id.gender_bar).performClick();
		Screens.tapInDialog("女");
		// The save goes through the server, so the test polls until the label changes; the account
		// then stores 女 as gender 2.
		StandInServer.await(() -> "女".equals(text(info, R.id.tv_gender)));
		assertEquals(2, account(uid).getInt("gender"));

		info.findViewById(R.id.birthday_bar).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (1992, 6, 15) is shown as 1992-07-15.
		picker.updateDate(1992, 6, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInServer.await(() -> "1992-07-15".equals(text(info, R.id.tv_birthday)));
		// The birthday kept locally must equal the server's stored long exactly.
		assertEquals(AvatarUrls.getUserInfo(info).birthday, account(uid).getLong("birthday"));

		info.findViewById(R.id.city_bar).performClick();
		Intent provinceIntent = shadowOf(info).peekNextStartedActivity();
		SelectCityProvinceActivity province = (SelectCityProvinceActivity) Screens.follow(info);
		ListView provinces = (ListView) province.findViewById(R.id.listView);
		// The index comes from the screen's own provinces array, so the test does not depend on
		// where 广东 sits in the list.
		int guangdong = java.util.Arrays.asList(province.provinces).indexOf("广东");
		provinces.performItemClick(null, guangdong, guangdong);
		Intent cityIntent = shadowOf(province).peekNextStartedActivity();
		SelectCityCityActivity city = (SelectCityCityActivity) Screens.follow(province);
		ListView cities = (ListView) city.findViewById(R.id.listView);
		// Position 2 among 广东's cities is the one the final check expects as 深圳.
		cities.performItemClick(null, 2, 2);
		// Results go back innermost first: the city picker finishes and answers the province
		// picker, which then finishes and answers the profile screen.
		assertTrue(city.isFinishing());
		returnResult(province, cityIntent, city);
		assertTrue(province.isFinishing());
		returnResult(info, provinceIntent, province);
		// The combined value "广东 深圳" is both shown and kept as hometown.
		StandInServer.await(() -> "广东 深圳".equals(text(info, R.id.tv_city)));
		assertEquals("广东 深圳", account(uid).getString("hometown"));
	}

	/** Opens a row's editor, saves the value there and hands the editor's result back. */
	private static void edit(UserInfoActivity info, int row, int input, String value) throws Exception {
		info.findViewById(row).performClick();
		// peek keeps the editor's intent queued for follow while remembering it for the result.
		Intent started = shadowOf(info).peekNextStartedActivity();
		final Activity editor = Screens.follow(info);
		type(editor, input, value);
		editor.findViewById(R.id.btnTopRightBtn).performClick();
		// The editor finishes only after the server answers, so the test waits for that before
		// passing its result back.
		StandInServer.await(editor::isFinishing);
		returnResult(info, started, editor);
	}

	@Test
	public void theRegisteredProfileIsShownAfterSigningIn() throws Exception {
		// A second newUser replaces setUp's user; the registration form below carries gender,
		// birthday, hometown and profession for the screen to show after sign-in.
		Screens.newUser();
		signedIn("&gender=2&birthday=711201600&hometown=深圳&profession=教师");
		// signing in boots the main screen again, which syncs the user
		Screens.start(MainActivity.class, new Intent());
		// Waits until the main screen's sync has filled in the locally kept profession; a profile
		// opened before then could still show the earlier values.
		StandInServer.await(() -> "教师".equals(AvatarUrls.getUserInfo(RuntimeEnvironment.getApplication()).profession));
		UserInfoActivity info = profile();
		assertEquals("女", text(info, R.id.tv_gender));
		assertEquals("1992-07-15", text(info, R.id.tv_birthday));
		assertEquals("深圳", text(info, R.id.tv_city));
		assertEquals("教师", text(info, R.id.tv_profession));
	}

	@Test
	public void nameIntroAndProfessionAreEditedShownAndKeptByTheServer() throws Exception {
		UserInfoActivity info = profile();
		// The starting name is the one setUp's user was registered with.
		assertEquals("Lin", text(info, R.id.tv_name));
		edit(info, R.id.name_bar, R.id.edt_name, "林小林");
		edit(info, R.id.intro_bar, R.id.edt_intro, "喜欢晚上散步");
		edit(info, R.id.profession_bar, R.id.edt_profession, "设计师");
		assertEquals("林小林", text(info, R.id.tv_name));
		assertEquals("喜欢晚上散步", text(info, R.id.tv_intro));
		assertEquals("设计师", text(info, R.id.tv_profession));
		JSONObject account = account(uid);
		// The server keeps the edited name under nickname, alongside intro and profession.
		assertEquals("林小林", account.getString("nickname"));
		assertEquals("喜欢晚上散步", account.getString("intro"));
		assertEquals("设计师", account.getString("profession"));

		// the profile screen opened again shows the kept values
		UserInfoActivity again = profile();
		assertEquals("林小林", text(again, R.id.tv_name));
		assertEquals("设计师", text(again, R.id.tv_profession));
	}

	@Test
	public void aValidMobileIsKeptAndAnInvalidOneRefused() throws Exception {
		UserInfoActivity info = profile();
		// The mobile editor is started directly with request code 15 and an empty data extra
		// rather than from a profile row.
		Intent started = new Intent(info, EditMobileActivity.class).putExtra("data", "");
		info.startActivityForResult(started, 15);
		EditMobileActivity mobile = (EditMobileActivity) Screens.follow(info);
		type(mobile, R.id.edt_mobile, "12345");
		mobile.findViewById(R.id.btnTopRightBtn).performClick();
		// An invalid number gives a toast; after idling 500 ms the editor must still be open.
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		Screens.idle(500);
		assertFalse(mobile.isFinishing());

		// A fresh number from Screens.uniqueMobile, so it does not clash with numbers used
		// elsewhere.
		String number = Screens.uniqueMobile();
		type(mobile, R.id.edt_mobile, number);
		mobile.findViewById(R.id.btnTopRightBtn).performClick();
		StandInServer.await(mobile::isFinishing);
		returnResult(info, started, mobile);
		// The accepted number is kept both on the server account and in the locally kept user
		// info.
		assertEquals(number, account(uid).getString("mobile"));
		assertEquals(number, AvatarUrls.getUserInfo(info).mobile);
	}
}
