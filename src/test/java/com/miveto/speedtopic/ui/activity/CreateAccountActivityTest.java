package com.miveto.speedtopic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	/**
	 * Finds the 完成 button by its text and checks that the newest toast is the expected validation
	 * message.
	 */
	private static void submit(CreateAccountActivity screen, String toast) throws Exception {
		Screens.tap(screen.getWindow().getDecorView(), "完成");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDeviceAccountIsCreatedWithAvatarNameAndGenderThenSignsInByDevice() throws Exception {
		CreateAccountActivity screen = Screens.start(CreateAccountActivity.class, new Intent());
		// the device has no account yet: it stays to create one
		Thread.sleep(500);
		Screens.idle(0);
		assertEquals(null, shadowOf(screen).peekNextStartedActivity());
		submit(screen, "您还没有设置头像哦");

		screen.findViewById(R.id.img_avatar).performClick();
		Screens.tapInDialog("相册");
		// Takes the gallery intent that the 相册 choice started, so its result can be answered
		// below.
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		// A 120×120 bitmap of one colour, saved as JPEG at quality 90, stands in for the picked
		// photo.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFE91E63);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Peeked rather than taken, so the same crop intent can be passed to receiveResult after
		// the crop screen finishes.
		Intent cropIntent = shadowOf(screen).peekNextStartedActivity();
		CropPictureActivity crop = (CropPictureActivity) Screens.follow(screen);
		crop.findViewById(R.id.select).performClick();
		// Hands the crop screen's result code and data back to the account screen as the reply to
		// that crop intent.
		shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		submit(screen, "请填写昵称");
		((EditText) screen.findViewById(R.id.edt_name)).setText("晚安小林");
		submit(screen, "请选择你的性别");
		Screens.tap(screen.getWindow().getDecorView(), "女");
		Screens.tap(screen.getWindow().getDecorView(), "完成");
		Screens.awaitStarted(screen, MainActivity.class);

		String uid = UserSharedPreferencesUtil.getInstance().getUserID();
		// Reads the created account from the server's store by the uid the app saved after
		// sign-up.
		JSONObject account = GnUsers.user(uid);
		assertEquals("晚安小林", account.getString("nickname"));
		// Choosing 女 is stored as gender 2.
		assertEquals(2, account.getInt("gender"));
		assertNotNull(StandInServer.get("/files/" + account.getString("avatar")));

		// the same device signs in again by itself
		Screens.newUser();
		// No form is filled: the screen signs the device in by itself, and the saved uid must
		// equal the one created above.
		CreateAccountActivity again = Screens.start(CreateAccountActivity.class, new Intent());
		Screens.awaitStarted(again, MainActivity.class);
		assertEquals(uid, UserSharedPreferencesUtil.getInstance().getUserID());
	}
}
