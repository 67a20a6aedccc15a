/*
 * Drives the app's push receiver with broadcasts shaped like the push SDK's and checks what
 * follows: notifications, stored chat messages, and acknowledgements and device tokens recorded by
 * StandInServer. Each test starts with a fresh user signed in through the login screen, and stored
 * messages and server records are filtered by that uid. Payloads are {code, data} JSON in UTF-8
 * under the payload extra. Work done off the main thread is waited for with StandInServer.await.
 * The static signIn and keptAsBlocked helpers are used by other tests too.
 */
package com.miveto.speedtopic.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.activity.NoticeActivity;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;
import com.miveto.speedtopic.ui.setting.SetMsgNoticeActivity;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetuiPushReceiverTest {

	/**
	 * Every push broadcast in these tests is sent with this action.
	 */
	private static final String PUSH_ACTION = "com.igexin.sdk.action.YOUR_GETUI_APP_ID";

	/**
	 * Uid of the user signed in by setUp; pushed messages are addressed to it and stored results
	 * are read for it.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
		me = signIn("Me");
	}

	/** Registers a user on the server and signs in on the login screen; returns its uid. */
	public static String signIn(String nickname) throws Exception {
		// A unique mobile keeps registrations from clashing on the shared server; the uid is read
		// from the token object of the registration reply.
		String mobile = Screens.uniqueMobile();
		String uid = Screens.registered("mobile=" + mobile + "&area_code=86&password=secret1&nickname=" + nickname)
				.getJSONObject("token").getString("uid");
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_account)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the login screen to start MainActivity, so a refused login fails the calling
		// test here.
		Screens.awaitStarted(login, MainActivity.class);
		return uid;
	}

	/** Keeps the user as blocked, as blocking in the chat does. */
	public static void keptAsBlocked(String uid) {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		User user = new User();
		user.realmSet$userID(uid);
		// Only the user id and the Blocked friend state are set before the row is written to the
		// default Realm.
		user.realmSet$friendState(User.UserFriendState.Blocked.rawValue());
		realm.copyToRealm(user);
		realm.commitTransaction();
		realm.close();
	}

	private static String otherUser(String nickname) throws Exception {
		return Screens.registered("mobile=" + Screens.uniqueMobile() + "&area_code=86&password=x1&nickname=" + nickname)
				.getJSONObject("token").getString("uid");
	}

	private static void broadcast(Bundle extras) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PUSH_ACTION).putExtras(extras));
		// Screens.idle(0) runs right after sending, so the receiver's main-thread work has run
		// before the caller inspects results.
		Screens.idle(0);
	}

	/** A pass-through payload {code, data} as the push service delivers it. */
	private static void push(int code, JSONObject data) throws Exception {
		Bundle extras = new Bundle();
		extras.putInt("action", 10001);
		extras.putString("taskid", "task1");
		extras.putString("messageid", "msg1");
		// The payload is the UTF-8 bytes of {code, data}; the tests use code 100 for chat messages
		// and notices and 110 for goodnights.
		extras.putByteArray("payload", new JSONObject().put("code", code).put("data", data).toString().getBytes("UTF-8"));
		broadcast(extras);
	}

	private static JSONObject message(int id, String sendId, String recvId, int type, String content) throws Exception {
		// send_id and recv_id are sent as numbers parsed from the uid strings. The time is fixed,
		// so payloads differ only in what each test sets.
		return new JSONObject().put("id", id).put("send_id", Integer.parseInt(sendId)).put("recv_id", Integer.parseInt(recvId))
				.put("type", type).put("content", content).put("time", 1700000000L);
	}

	private static List<String> notifications() {
		List<String> texts = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Collects each posted notification's EXTRA_TEXT; a missing text becomes the string
			// "null" through String.valueOf.
			texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		}
		return texts;
	}

	/** The one notification shown, which it takes off the bar. */
	private static Notification takeNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// Asserts exactly one notification, then cancels all of them, so the next push in the same
		// test is counted alone.
		assertEquals(1, all.size());
		manager.cancelAll();
		return all.get(0);
	}

	/** The contents of the messages stored for the signed-in user with a partner. */
	private List<String> stored(String partner) {
		List<String> contents = new ArrayList<String>();
		// Reads through ChatMessageManager for the signed-in uid, so a message stored for another
		// user is not seen.
		for (ChatMessage m : new ChatMessageManager(RuntimeEnvironment.getApplication(), Integer.parseInt(me)).getMessages(Integer.parseInt(partner))) {
			contents.add(m.getContent());
		}
		return contents;
	}

	private static List<String> storeValues(String collection, String uid, String key) throws Exception {
		// /_store returns the server's whole record store. Only entries whose uid matches are
		// kept, and the chosen key is read with optString, so an entry without that key adds an
		// empty string.
		JSONArray items = new JSONObject(StandInServer.get("/_store")).getJSONArray(collection);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			if (uid.equals(items.getJSONObject(i).optString("uid"))) values.add(items.getJSONObject(i).optString(key));
		}
		return values;
	}

	@Test
	public void anOfflineNoticeShowsANotificationAndIsListedInTheNotices() throws Exception {
		String notice = new JSONObject().put("uid", "1").put("nickname", "Lin").put("content", "关注了你").toString();
		// notices come from the notice conversation, 100
		push(100, message(1, "100", me, 2, notice));
		// The notification text is the notice's nickname and content joined by a space.
		assertTrue(notifications().contains("Lin 关注了你"));
		NoticeActivity notices = Screens.start(NoticeActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The notice list is counted without its header and footer views, and await retries until
		// exactly one row appears.
		StandInServer.await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
	}

	@Test
	public void theNotificationsFollowTheSoundAndVibrationSwitches() throws Exception {
		SetMsgNoticeActivity switches = Screens.start(SetMsgNoticeActivity.class, new Intent());
		((CheckBox) switches.findViewById(R.id.cbx_switch_sound)).setChecked(false);
		String notice = new JSONObject().put("uid", "1").put("nickname", "Lin").put("content", "关注了你").toString();
		push(100, message(1, "100", me, 2, notice));
		// With sound off the defaults are lights and vibrate. After the switches change, the
		// defaults are lights and sound; takeNotification clears the bar between the two pushes.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, takeNotification().defaults);
		((CheckBox) switches.findViewById(R.id.cbx_switch_sound)).setChecked(true);
		((CheckBox) switches.findViewById(R.id.cbx_switch_vibrate)).setChecked(false);
		push(100, message(2, "100", me, 2, notice));
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND, takeNotification().defaults);
	}

	@Test
	public void anOfflineMessageIsStoredWithItsSenderFetched() throws Exception {
		String sender = otherUser("Mei");
		String content = new JSONObject().put("type", 1).put("text", "你好").toString();
		// A chat message from a sender this device has not seen, with an extra count field. The
		// sender is fetched from the server, which supplies the nickname in the notification text.
		push(100, message(2, sender, me, 1, content).put("count", 2));
		StandInServer.await(() -> stored(sender).size() == 1);
		assertEquals(content, stored(sender).get(0));
		assertTrue(notifications().contains("Mei 你好"));
	}

	@Test
	public void aGoodnightIsAcknowledgedAndStored() throws Exception {
		String goodnight = new JSONObject().put("id", 9).put("content", "晚安").toString();
		// goodnights come from the goodnight conversation, 101
		push(110, message(77, "101", me, 3, goodnight));
		// The acknowledgement is recorded under pushAcks with message id 77 for the receiving uid.
		// After it, the goodnight's content is the one message stored with conversation 101.
		StandInServer.await(() -> storeValues("pushAcks", me, "message_id").contains("77"));
		assertEquals("[" + goodnight + "]", stored("101").toString());
	}

	@Test
	public void aSenderOnTheBlacklistIsDropped() throws Exception {
		String blocked = otherUser("Bob");
		// The sender is marked as blocked before any push, so the receiver finds it on the
		// blacklist.
		keptAsBlocked(blocked);

		push(100, message(3, blocked, me, 1, new JSONObject().put("type", 1).put("text", "hi").toString()));
		push(110, message(78, blocked, me, 3, "{}"));
		// a pushed message is acknowledged before the blacklist is read
		StandInServer.await(() -> storeValues("pushAcks", me, "message_id").contains("78"));
		// After the acknowledgement arrives, the extra 500 ms gives the receiver's later steps
		// time to run before checking that nothing was stored or shown.
		Screens.idle(500);
		assertEquals(0, stored(blocked).size());
		assertEquals(0, notifications().size());
	}

	@Test
	public void aNewClientIdUpdatesTheDeviceTokenOnce() throws Exception {
		Bundle extras = new Bundle();
		extras.putInt("action", 10002);
		extras.putString("clientid", "cid-1");
		broadcast(extras);
		// The same client id sent twice must lead to one device record. A new id adds a second
		// record, and the records are listed in arrival order.
		broadcast(extras);
		StandInServer.await(() -> storeValues("pushDevices", me, "device_token").size() == 1);
		extras.putString("clientid", "cid-2");
		broadcast(extras);
		StandInServer.await(() -> storeValues("pushDevices", me, "device_token").size() == 2);
		assertEquals("[cid-1, cid-2]", storeValues("pushDevices", me, "device_token").toString());
	}
}
