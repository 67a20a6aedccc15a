/*
 * Starts MainActivity under Robolectric and checks where its splash leads: to the entry screen for
 * a new user, to the maintenance screen when the server is flagged, and through the tourist
 * birthday and gender form to the four tabs. It also checks that a double back press leaves the
 * app and that a refused access token sends the user to sign in again. setUp resets the server
 * connection and the user before each test, and startMain waits out the splash before handing the
 * activity back.
 */
package com.miveto.speedtopic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.activity.UnableActivity;
import com.miveto.speedtopic.ui.activitys.EntryActivity;
import com.miveto.speedtopic.ui.activitys.NeedLoginDialogActivity;
import com.miveto.speedtopic.ui.activitys.TouristInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	private static MainActivity startMain() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// the splash shows for a moment, then decides
		Screens.awaitSplash(main);
		return main;
	}

	@Test
	public void aNewUserIsLedFromTheSplashToTheEntryScreen() throws Exception {
		MainActivity main = startMain();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself once it hands over to the entry screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void underMaintenanceTheSplashOpensTheMaintenanceTips() throws Exception {
		// The maintenance flag lives on the shared server, so the finally block clears it even
		// when an assertion fails; otherwise every later test would meet the maintenance screen.
		StandInServer.post("/_data", "maintenance=true");
		try {
			Intent next = shadowOf(startMain()).getNextStartedActivity();
			assertEquals(UnableActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("key_is_maintenance", false));
		} finally {
			StandInServer.post("/_data", "maintenance=false");
		}
	}

	@Test
	public void aTouristGivesBirthdayAndGenderThenSeesTheFourTabs() throws Exception {
		Activity entry = Screens.follow(startMain());
		Screens.tap(entry.getWindow().getDecorView(), "先随便看看");
		TouristInfoActivity tourist = (TouristInfoActivity) Screens.follow(entry);

		tourist.findViewById(R.id.edt_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so this sets the birthday to 8 March 1995.
		picker.updateDate(1995, 2, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(0);
		// With a birthday but no gender, next only shows a toast and starts no activity.
		tourist.findViewById(R.id.btn_next).performClick();
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(tourist).getNextStartedActivity());

		tourist.findViewById(R.id.edt_gender).performClick();
		Screens.tapInDialog("女");
		// Choosing 女 stores gender 2 in TouristInfoKeeper before moving on.
		tourist.findViewById(R.id.btn_next).performClick();
		assertEquals(2, TouristInfoKeeper.getInstance().getGender());

		MainActivity main = (MainActivity) Screens.follow(tourist);
		Screens.awaitSplash(main);
		// With birthday and gender given, MainActivity stays open after its splash and shows four
		// tabs. Tapping 消息 selects the third tab, at index 2.
		assertFalse(main.isFinishing());
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		assertEquals(4, pager.getAdapter().getCount());
		Screens.tap(main.getWindow().getDecorView(), "消息");
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void backPressedTwiceWithinTwoSecondsLeaves() throws Exception {
		// With a gender already set, the splash keeps MainActivity open, so the back presses reach
		// it.
		TouristInfoKeeper.getInstance().setGender(1);
		MainActivity main = startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the toast. The second is sent straight after, well
		// within two seconds, and must finish the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRejectedTokenLeadsToSigningInAgain() throws Exception {
		// A user id paired with a token that the server refuses.
		UserSharedPreferencesUtil.getInstance().setUserID("1");
		UserSharedPreferencesUtil.getInstance().setAccessToken("revoked");
		MainActivity main = startMain();
		// the start syncs the user's info, which the server refuses
		StandInServer.await(() -> {
			// peekNextStartedActivity leaves the intent in place, so the repeated checks of this
			// condition do not consume it. The application's shadow is checked, not the
			// activity's.
			Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(NeedLoginDialogActivity.class.getName());
		});
	}
}
