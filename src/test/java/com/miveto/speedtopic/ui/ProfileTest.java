package com.miveto.speedtopic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Notice;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ContactsActivity;
import com.miveto.speedtopic.ui.activitys.NoticeListActivity;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.adapters.NoticeAdapter;
import com.miveto.speedtopic.ui.chat.ChatActivity;
import com.miveto.speedtopic.ui.topics.FeedListActivity;

import java.util.Arrays;
import java.util.Calendar;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Suffix of a unique mobile number, appended to nicknames so rows and labels can be matched to
	 * this test's users alone.
	 */
	private String tag;
	/**
	 * Register reply for the viewed user; holds the token and uid but is never signed in.
	 */
	private JSONObject bob;
	/**
	 * Register reply for the viewer; it is signed in last, so every app request runs as this user.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
		// substring(5) keeps the tail of the mobile, which is unique per call, and drops its
		// leading digits.
		tag = Screens.uniqueMobile().substring(5);
		// born on 1 January 2000
		bob = People.registered("nickname=Bob" + tag + "&birthday=946728000&profession=Cook&intro=Likes+tea");
		// Signing in after Bob matters: signedIn saves this user's token, so the profile, likes
		// and notices belong to this viewer.
		me = People.signedIn("nickname=Me" + tag);
	}

	private String bobID() throws Exception {
		return bob.getJSONObject("token").getString("uid");
	}

	/**
	 * Waiting on the full server nickname "Bob" + tag, not just any text, makes sure the server
	 * reply has been applied, even when a cached user with another nickname was shown first.
	 */
	private ProfileActivity bobsProfile() throws Exception {
		final ProfileActivity profile = Screens.start(ProfileActivity.class,
				ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), bobID()));
		StandInServer.await(() -> ("Bob" + tag).equals(text(profile, R.id.tv_nickname)));
		return profile;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONArray stored(String collection) throws Exception {
		return new JSONObject(StandInServer.get("/_store")).getJSONArray(collection);
	}

	/**
	 * True when one item matches both key/value pairs; optString yields an empty string for a
	 * missing key, so such items never match a non-empty value.
	 */
	private static boolean holds(JSONArray list, String key, String value, String key2, String value2) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (value.equals(item.optString(key)) && value2.equals(item.optString(key2))) return true;
		}
		return false;
	}

	@Test
	public void aProfileShowsAgeProfessionAndIntroRecordsTheVisitAndInterestIsMarkedAndTakenBack() throws Exception {
		final ProfileActivity profile = bobsProfile();
		// Only the calendar years are compared, so the expected age is the current year minus 2000
		// with 岁 appended.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 2000) + "岁", text(profile, R.id.tv_age));
		assertEquals("Cook", text(profile, R.id.tv_profession));
		assertEquals("Likes tea", text(profile, R.id.tv_introduction));
		String myID = me.getJSONObject("token").getString("uid");
		// Opening the profile alone records a visit: uid is the visited user and visitor is the
		// viewer.
		assertTrue(holds(stored("visits"), "uid", bobID(), "visitor", myID));

		profile.findViewById(R.id.tv_cared_btn).performClick();
		StandInServer.await(() -> "已感兴趣".equals(text(profile, R.id.tv_cared_btn)));
		// The like is stored with uid as the one who likes and user_id as the one liked.
		assertTrue(holds(stored("userLikes"), "uid", myID, "user_id", bobID()));
		// One Realm instance serves both friend-state checks and is closed only at the end of the
		// test.
		Realm realm = Realm.getDefaultInstance();
		assertEquals(User.UserFriendState.Normal.rawValue(), realm.where(User.class).equalTo("userID", bobID()).findFirst().realmGet$friendState());

		// The same button toggles: a second tap withdraws the interest, removes the stored like
		// and sets Bob back to Stranger in the cache.
		profile.findViewById(R.id.tv_cared_btn).performClick();
		StandInServer.await(() -> "感兴趣".equals(text(profile, R.id.tv_cared_btn)));
		assertEquals(false, holds(stored("userLikes"), "uid", myID, "user_id", bobID()));
		assertEquals(User.UserFriendState.Stranger.rawValue(), realm.where(User.class).equalTo("userID", bobID()).findFirst().realmGet$friendState());
		realm.close();
	}

	@Test
	public void aCachedProfileWithoutIntroShowsTheOneTheServerSends() throws Exception {
		// Seeds a cached Bob with only an ID and a short nickname, so the cache has no intro or
		// profession when the screen opens.
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		User cached = new User();
		cached.realmSet$userID(bobID());
		cached.realmSet$nickname("Bob");
		realm.copyToRealmOrUpdate(cached);
		realm.commitTransaction();
		realm.close();
		ProfileActivity profile = bobsProfile();
		assertEquals("Likes tea", text(profile, R.id.tv_introduction));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_introduction).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_profession).getVisibility());
	}

	@Test
	public void theAgeOfSomeoneWhoGaveNoBirthdayIsUnknown() throws Exception {
		// Replaces the field, so bobID and bobsProfile now refer to a user registered without a
		// birthday.
		bob = People.registered("nickname=Bob" + tag);
		assertEquals("?岁", text(bobsProfile(), R.id.tv_age));
	}

	@Test
	public void sayingHiOpensAChatAndTheUserIsReportedAndTheirFeedsOpen() throws Exception {
		ProfileActivity profile = bobsProfile();
		profile.findViewById(R.id.tv_chat_btn).performClick();
		Intent chat = Screens.awaitStarted(profile, ChatActivity.class);
		Realm realm = Realm.getDefaultInstance();
		// The chat screen receives the conversation by ID; the test finds it in Realm to check
		// that it was created with Bob as the friend.
		Conversation conversation = realm.where(Conversation.class).equalTo("ID", chat.getStringExtra("key_conversation_id")).findFirst();
		assertEquals(bobID(), conversation.realmGet$withFriend().realmGet$userID());
		realm.close();

		// The top-right button opens a menu; 举报 leads to a reason list, and 广告 is the reason
		// picked.
		profile.findViewById(R.id.ivNavRight).performClick();
		Screens.tapInDialog("举报");
		Screens.tapInDialog("广告");
		Screens.awaitToast("举报成功，感谢有你");
		JSONArray reports = stored("reports");
		assertTrue(holds(reports, "type", "user", "target_id", bobID()));

		profile.findViewById(R.id.layout_feed_bar).performClick();
		Intent feeds = Screens.awaitStarted(profile, FeedListActivity.class);
		assertEquals(bobID(), feeds.getStringExtra("key_uid"));
	}

	@Test
	public void theUsersOneIsInterestedInAreOnesContactsAndOneOpensAChat() throws Exception {
		// The like is sent to the server directly as the viewer, so the contacts screen has to
		// load it from the server.
		People.as(me, "POST", "/v1/user/likes", "user_id=" + bobID());
		ContactsActivity contacts = Screens.start(ContactsActivity.class, new Intent());
		final ListView list = (ListView) contacts.findViewById(R.id.listView);
		// The list fills asynchronously, so the row is polled for before it is tapped.
		StandInServer.await(() -> People.rowShowing(list, "Bob" + tag) >= 0);
		People.tapRow(list, "Bob" + tag);
		// getNextStartedActivity takes the intent that the row tap started.
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
	}

	@Test
	public void aRecycledNoticeRowWithoutAUserKeepsNoneOfThePreviousOne() throws Exception {
		// Unmanaged Realm objects that are never stored; this local bob shadows the field of the
		// same name.
		User bob = new User();
		bob.realmSet$userID(bobID());
		bob.realmSet$nickname("Bob" + tag);
		Notice liked = new Notice();
		liked.realmSet$fromOperator(bob);
		NoticeAdapter adapter = new NoticeAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(liked, new Notice()));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		// Row 0's view, which showed Bob's nickname, is passed back as the convert view for row 1,
		// whose notice has no operator, so its name must not be left on the reused row.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertFalse(("Bob" + tag).equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void aNoticePushSyncsTheNoticesWhichShowWhoDidWhat() throws Exception {
		// Bob likes the viewer on the server; nothing on the device learns of it until the push
		// below arrives.
		People.as(bob, "POST", "/v1/user/likes", "user_id=" + me.getJSONObject("token").getString("uid"));
		// Broadcasts a push intent whose payload has type notice, which makes the app fetch and
		// store the notices.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID")
				.putExtra("action", 10001).putExtra("payload", "{\"type\":\"notice\"}".getBytes("UTF-8")));
		StandInServer.await(() -> {
			Realm realm = Realm.getDefaultInstance();
			// Polls until a notice from Bob is in Realm, so the list screen opened next reads it
			// from the local store.
			boolean arrived = realm.where(Notice.class).equalTo("fromOperator.userID", bobID()).findFirst() != null;
			realm.close();
			return arrived;
		});

		NoticeListActivity notices = Screens.start(NoticeListActivity.class, new Intent());
		ListView list = (ListView) notices.findViewById(R.id.listView);
		int row = People.rowShowing(list, "Bob" + tag);
		assertTrue(row >= 0);
		TextView what = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_content);
		assertEquals("对你感兴趣", what.getText().toString());
	}
}
