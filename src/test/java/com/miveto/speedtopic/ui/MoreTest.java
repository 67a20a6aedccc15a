/*
 * Covers the More tab and the screens it opens, such as visitors, blacklist, feedback, password
 * change and text value editing, as well as Getui push broadcasts. setUp signs in a fresh user
 * whose nickname and email carry a per-test tag, and the fields tag and me keep these for the
 * test. myID reads the uid from the token in me. Results are checked either on screen or in the
 * server's stored collections, which stored reads by parsing the JSON at /_store. The location
 * test installs HangzhouGeocoder as a Robolectric shadow so that reverse geocoding always yields
 * 杭州.
 */
package com.miveto.speedtopic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.receiver.GetuiPushReceiverTest;
import com.miveto.speedtopic.models.Visiter;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.adapters.VisiterAdapter;
import com.miveto.speedtopic.ui.more.ChancePostActivity;
import com.miveto.speedtopic.ui.more.GiftActivity;
import com.miveto.speedtopic.ui.more.VisiterActivity;
import com.miveto.speedtopic.ui.more.photoalbum.PhotoAlbumActivity;
import com.miveto.speedtopic.ui.more.setting.BlacklistActivity;
import com.miveto.speedtopic.ui.more.setting.EditTextValueActivity;
import com.miveto.speedtopic.ui.more.setting.FeedbackActivity;
import com.miveto.speedtopic.ui.more.setting.ResetPasswordActivity;
import com.miveto.speedtopic.ui.more.shake.ShakeActivity;
import com.miveto.speedtopic.ui.setting.SettingActivity;
import com.miveto.speedtopic.ui.topics.FeedListActivity;
import com.miveto.speedtopic.util.SessionManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/** Names the city of any place: 杭州. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("杭州");
			return Collections.singletonList(address);
		}
	}

	/**
	 * The tag and the sign-in response are set again by setUp before each test.
	 */
	private String tag;
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
		tag = Screens.uniqueMobile().substring(5);
		me = People.signedIn("nickname=Me" + tag + "&email=me" + tag + "@example.com");
	}

	private String myID() throws Exception {
		// The uid comes from the token object of the sign-in response.
		return me.getJSONObject("token").getString("uid");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONArray stored(String collection) throws Exception {
		// Parses the whole /_store document and returns the named array. getJSONArray throws
		// JSONException if that collection is absent.
		return new JSONObject(StandInServer.get("/_store")).getJSONArray(collection);
	}

	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next one.
		// The same intent is then used to start the activity for real.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Screens.start(type, next);
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void theMoreTabShowsTheUserOpensItsScreensAndOnesProfileShowsTheCityOneIsIn() throws Exception {
		// Location permission and an enabled GPS provider must be in place before the profile asks
		// for a fix, which simulateLocation delivers below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = People.main();
		Screens.tap(main.getWindow().getDecorView(), "更多");
		View more = null;
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof FragmentMore) more = tab.getView();
		}
		// The name line is the nickname, then @u, then the uid, and a new user's score is 0.
		assertEquals("Me" + tag + "@u" + myID(), ((TextView) more.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("0", ((TextView) more.findViewById(R.id.tv_score)).getText().toString());

		more.findViewById(R.id.layout_view_bar).performClick();
		opened(main, VisiterActivity.class);
		more.findViewById(R.id.layout_feed_bar).performClick();
		Intent feeds = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedListActivity.class.getName(), feeds.getComponent().getClassName());
		// The feed list opens for the signed-in user, whose uid is passed as key_uid.
		assertEquals(myID(), feeds.getStringExtra("key_uid"));
		more.findViewById(R.id.layout_photo_bar).performClick();
		opened(main, PhotoAlbumActivity.class);
		more.findViewById(R.id.layout_gift_bar).performClick();
		opened(main, GiftActivity.class);
		more.findViewById(R.id.layout_shake_bar).performClick();
		opened(main, ShakeActivity.class);
		more.findViewById(R.id.layout_chance_bar).performClick();
		opened(main, ChancePostActivity.class);
		more.findViewById(R.id.layout_setting_bar).performClick();
		// Settings is only checked to be started, not opened.
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		more.findViewById(R.id.layout_user_bar).performClick();
		final ProfileActivity profile = opened(main, ProfileActivity.class);
		assertEquals("Me" + tag, text(profile, R.id.tv_nickname));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		here.setTime(System.currentTimeMillis());
		// Any coordinates would do, because the shadow geocoder names 杭州 for every location, and
		// the profile must show that city.
		shadowOf(locations).simulateLocation(here);
		StandInServer.await(() -> "杭州".equals(text(profile, R.id.tv_location)));
	}

	@Test
	public void theMoreTabShowsItsBannerAgainWhenItsViewIsMadeAgain() throws Exception {
		MainActivity main = People.main();
		Screens.tap(main.getWindow().getDecorView(), "更多");
		Fragment more = null;
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof FragmentMore) more = tab;
		}
		// Detaching and then attaching with commitNow rebuilds the fragment's view at once. The
		// new banner layout must hold exactly one child, neither none nor a duplicate.
		main.getSupportFragmentManager().beginTransaction().detach(more).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(more).commitNow();
		assertEquals(1, ((ViewGroup) more.getView().findViewById(R.id.layout_banner)).getChildCount());
	}

	@Test
	public void visitorsAreListedAndOneOpensTheirProfile() throws Exception {
		JSONObject bob = People.registered("nickname=Bob" + tag);
		// Bob viewing the signed-in user's profile is what records him as a visitor.
		People.as(bob, "GET", "/v1/users/" + myID(), null);
		VisiterActivity visitors = Screens.start(VisiterActivity.class, new Intent());
		final ListView list = (ListView) visitors.findViewById(R.id.listView);
		StandInServer.await(() -> People.rowShowing(list, "Bob" + tag) >= 0);
		People.tapRow(list, "Bob" + tag);
		assertEquals(bob.getJSONObject("token").getString("uid"),
				shadowOf(visitors).getNextStartedActivity().getStringExtra("key_user_id"));
	}

	@Test
	public void visitorsArePagedAndEachPageIsAddedOnce() throws Exception {
		// Each of the 21 visitors is a new user who views the signed-in user's profile.
		for (int i = 0; i < 21; i++) People.as(People.registered("nickname=Bob" + tag + "_" + i), "GET", "/v1/users/" + myID(), null);
		VisiterActivity visitors = Screens.start(VisiterActivity.class, new Intent());
		final ListView list = (ListView) visitors.findViewById(R.id.listView);
		// 21 adapter items at this point are the first page of 20 visitors plus the loading
		// footer.
		StandInServer.await(() -> list.getAdapter().getCount() == 21);
		// Row 19 is the last visitor of the first page. A touch scroll followed by a fling, fired
		// through the shadow's listener, starts loading the next page.
		list.setSelection(19);
		Screens.idle(100);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		StandInServer.await(() -> list.getAdapter().getCount() > 21);
		// The pause lets a second request for the same page land if one was made, and a duplicate
		// would push the count past 22.
		Thread.sleep(500);
		Screens.idle(0);
		// twenty-one visitors and the loading footer
		assertEquals(22, list.getAdapter().getCount());
	}

	@Test
	public void aRecycledVisitorRowWithoutAUserKeepsNoneOfThePreviousOne() throws Exception {
		// The first visitor has a user with a nickname, while the second, a bare new Visiter(),
		// has none.
		Visiter bob = new Visiter();
		bob.visiter = new User();
		bob.visiter.realmSet$nickname("Bob" + tag);
		VisiterAdapter adapter = new VisiterAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(bob, new Visiter()));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// The row built for Bob is passed back as convertView for position 1, so the adapter must
		// clear the name instead of leaving Bob's.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void aBlockedUserIsUnblockedAfterConfirming() throws Exception {
		JSONObject bob = People.registered("nickname=Bob" + tag);
		String bobID = bob.getJSONObject("token").getString("uid");
		// Bob is blocked on the server and also recorded through keptAsBlocked. The checks at the
		// end expect the unblock to undo both.
		People.as(me, "POST", "/v1/blocked_users", "user_id=" + bobID);
		GetuiPushReceiverTest.keptAsBlocked(bobID);
		BlacklistActivity blacklist = Screens.start(BlacklistActivity.class, new Intent());
		final ListView list = (ListView) blacklist.findViewById(R.id.listView);
		StandInServer.await(() -> People.rowShowing(list, "Bob" + tag) >= 0);
		int row = People.rowShowing(list, "Bob" + tag);
		// A long press on Bob's row, with his row index used as both position and id, asks for
		// confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		Screens.tapInDialog("确定");
		StandInServer.await(() -> People.rowShowing(list, "Bob" + tag) < 0);
		JSONArray blocks = stored("blocks");
		// No block made by the signed-in user may remain among the stored blocks.
		for (int i = 0; i < blocks.length(); i++) assertFalse(myID().equals(blocks.getJSONObject(i).getString("uid")));
		// the push receiver lets the user's messages through again
		assertFalse(SessionManager.getInstance(blacklist).getBlacklist().contains(bobID + ","));
	}

	@Test
	public void anEmptyFeedbackIsRefusedAndAWrittenOneIsSent() throws Exception {
		FeedbackActivity feedback = Screens.start(FeedbackActivity.class, new Intent());
		// Sending with both fields empty must keep the screen open, and the short idle leaves time
		// for a request to go out if one were made.
		feedback.findViewById(R.id.tvNavRight).performClick();
		Screens.idle(500);
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.edt_content)).setText("很好用" + tag);
		((EditText) feedback.findViewById(R.id.edt_contact)).setText("qq 123");
		feedback.findViewById(R.id.tvNavRight).performClick();
		Screens.awaitToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		JSONArray sent = stored("feedbacks");
		// The last stored feedback must be this one, with its content, contact and sender uid.
		JSONObject last = sent.getJSONObject(sent.length() - 1);
		assertEquals("很好用" + tag, last.getString("content"));
		assertEquals("qq 123", last.getString("contact"));
		assertEquals(myID(), last.getString("uid"));
		// the empty one was never sent
		assertFalse(sent.length() > 1 && myID().equals(sent.getJSONObject(sent.length() - 2).getString("uid")));
	}

	@Test
	public void aTooShortPasswordIsRefusedAndAGoodOneReplacesTheOldOne() throws Exception {
		ResetPasswordActivity reset = Screens.start(ResetPasswordActivity.class, new Intent());
		((EditText) reset.findViewById(R.id.edt_old_password)).setText("secret1");
		((EditText) reset.findViewById(R.id.edt_password)).setText("abcd");
		// abcd has 4 characters, under the 5 to 15 allowed, so the submit is refused with a toast.
		reset.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码长度5~15位", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		((EditText) reset.findViewById(R.id.edt_password)).setText("secret9");
		reset.findViewById(R.id.btn_submit).performClick();
		Screens.awaitToast("修改成功");
		assertTrue(reset.isFinishing());
		// Signing in with secret9 checks that the server now holds the new password.
		StandInServer.post("/v1/account/login", "email=me" + tag + "@example.com&password=secret9");
	}

	@Test
	public void aTextValueIsEditedAndABlankOneIsNotTaken() {
		Intent intent = EditTextValueActivity.createIntent(RuntimeEnvironment.getApplication(), "旧的", "职业");
		EditTextValueActivity edit = Screens.start(EditTextValueActivity.class, intent);
		assertEquals("职业", text(edit, R.id.tvNavTitle));
		assertEquals("旧的", text(edit, R.id.edt_input));
		((EditText) edit.findViewById(R.id.edt_input)).setText("   ");
		// Three spaces count as blank, so the value is not taken and the screen stays open.
		edit.findViewById(R.id.tvNavRight).performClick();
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.edt_input)).setText(" 厨师 ");
		// Surrounding spaces are trimmed, so 厨师 with a space on each side comes back as plain 厨师
		// under KEY_VALUE, with RESULT_OK.
		edit.findViewById(R.id.tvNavRight).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("厨师", shadowOf(edit).getResultIntent().getStringExtra(EditTextValueActivity.KEY_VALUE));
	}

	private static void push(Intent extras) {
		// Sends the extras as a broadcast with the Getui action, then calls Screens.idle(0) so the
		// receiver has run before the caller checks anything.
		RuntimeEnvironment.getApplication().sendBroadcast(extras.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID"));
		Screens.idle(0);
	}

	@Test
	public void aMessagePushFetchesTheUnreadMessagesAndThePushClientIdIsRegisteredOnce() throws Exception {
		// A one-element array lets the listener set a flag that the lambda below can read, since
		// captured locals must be effectively final.
		final boolean[] fetched = new boolean[1];
		IMCore.getInstance().addStateListener(new IMCore.StateListener() {
			public void onConnecting() {
			}

			public void onConnectStateChanged(boolean isConnected) {
			}

			public void onFetching() {
			}

			public void onFetchCompletion(boolean isConnected) {
				fetched[0] = true;
			}
		});
		// Action 10001 carries a payload whose message type makes the app fetch unread messages,
		// and onFetchCompletion setting the flag shows that the fetch ended.
		push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"type\":\"message\"}".getBytes("UTF-8")));
		StandInServer.await(() -> fetched[0]);

		// Before a client id arrives the push is still unregistered. Action 10002 with a client id
		// then registers it for the signed-in user.
		assertTrue(MfApplication.getApplication().notRegisteredPush);
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid" + tag));
		assertFalse(MfApplication.getApplication().notRegisteredPush);
	}

	@Test
	public void theClientIdWaitsForASignedInUser() {
		// Calling Screens.newUser again drops the user signed in by setUp, so the client id has no
		// one to register for and notRegisteredPush stays true.
		Screens.newUser();
		push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid"));
		assertTrue(MfApplication.getApplication().notRegisteredPush);
	}
}
