package com.miveto.speedtopic.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.NotificationInfo;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.FragmentMessage;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;

import io.realm.Realm;
import io.realm.RealmObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static final class Account {
		String uid;
		String mobile;
		String token;
	}

	private final List<ChatPeer> peers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	@After
	public void tearDown() {
		IMCore.getInstance().stop();
		for (ChatPeer peer : peers) peer.close();
	}

	static Account account(String name) throws Exception {
		Account a = new Account();
		a.mobile = Screens.uniqueMobile();
		a.uid = Screens.registered("mobile=" + a.mobile + "&area_code=86&password=secret1&nickname=" + name)
				.getJSONObject("token").getString("uid");
		return a;
	}

	/** Signs the user in through the login screen on a device with no chat data, until its IM is connected. */
	static MainActivity signIn(Account a) throws Exception {
		IMCore.getInstance().stop();
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		for (Class<? extends RealmObject> type : Arrays.asList(Message.class, Conversation.class, User.class, NotificationInfo.class)) {
			for (RealmObject object : new ArrayList<>(realm.where(type).findAll())) object.deleteFromRealm();
		}
		realm.commitTransaction();
		Screens.newUser();
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_account)).setText(a.mobile);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		MainActivity main = Screens.start(MainActivity.class, Screens.awaitStarted(login, MainActivity.class));
		Screens.idle(2000);
		a.token = UserSharedPreferencesUtil.getInstance().getAccessToken();
		StandInServer.await(() -> IMCore.getInstance().isConnected());
		return main;
	}

	ChatPeer peer(Account a) throws Exception {
		ChatPeer peer = new ChatPeer(a.uid, a.token);
		peers.add(peer);
		return peer;
	}

	static View messagePage(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentMessage) return fragment.getView();
		}
		throw new AssertionError("no message tab");
	}

	/** The texts of the visible text views under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/** The texts of the list's rows, as its adapter binds them. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	static Message message(String text) {
		return Realm.getDefaultInstance().where(Message.class).equalTo("textContent", text).findFirst();
	}

	static ChatActivity openChat(MainActivity main) throws Exception {
		StandInServer.await(() -> Realm.getDefaultInstance().where(Conversation.class).findFirst() != null);
		String id = Realm.getDefaultInstance().where(Conversation.class).findFirst().realmGet$ID();
		return Screens.start(ChatActivity.class, ChatActivity.createIntent(main, id));
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etInput)).setText(text);
		Screens.tap(chat.findViewById(R.id.layout_page), "发送");
		// the list takes the new row 100 ms later
		Screens.idle(200);
	}

	@Test
	public void theListShowsEachConversationsNewestMessageTimeAndUnreadCountAndTheImStateAndOpensTheChat() throws Exception {
		Account bo = account("Bo");
		Account lin = account("Lin");
		signIn(bo);
		MainActivity main = signIn(lin);
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		// a second later: the server's times are in seconds
		Thread.sleep(1100);
		peer.sendText(lin.uid, "在吗");

		View page = messagePage(main);
		final ListView list = (ListView) page.findViewById(R.id.list_conversations);
		StandInServer.await(() -> rows(list).contains("在吗"));
		String time = new SimpleDateFormat("HH:mm").format(message("在吗").realmGet$createdUnixTime() * 1000);
		assertEquals(Arrays.asList("Bo", time, "在吗", "2"), rows(list));
		assertEquals("聊天", ((TextView) page.findViewById(R.id.tvNavTitle)).getText().toString());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		ChatActivity chat = (ChatActivity) Screens.follow(main);
		assertEquals("Bo", ((TextView) chat.findViewById(R.id.tvNavTitle)).getText().toString());
		assertTrue(rows((ListView) chat.findViewById(R.id.content_view)).containsAll(Arrays.asList("你好", "在吗")));
		// read now: the list shows no unread count
		assertEquals(Arrays.asList("Bo", time, "在吗"), rows(list));

		IMCore.getInstance().stop();
		StandInServer.await(() -> "聊天(未连接)".equals(((TextView) page.findViewById(R.id.tvNavTitle)).getText().toString()));
	}

	@Test
	public void aTextGoesLiveToTheOtherUserReachesAnOfflineOneOnConnectingAndIsMarkedFailedWhenTheImIsDown() throws Exception {
		Account bo = account("Bo");
		Account lin = account("Lin");
		signIn(bo);
		MainActivity main = signIn(lin);
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		ChatActivity chat = openChat(main);

		send(chat, "在的");
		assertEquals(lin.uid, peer.awaitReceived(1, "text_content", "在的").getString("send_id").replace("speedtopic@", ""));
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());

		// Bo goes offline; the next message waits on the server
		peer.close();
		send(chat, "晚点聊");
		StandInServer.await(() -> message("晚点聊").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());

		IMCore.getInstance().stop();
		StandInServer.await(() -> !IMCore.getInstance().isConnected());
		send(chat, "还在吗");
		StandInServer.await(() -> message("还在吗").realmGet$sendState() == Message.MessageSendState.Failed.rawValue());
		ListView rows = (ListView) chat.findViewById(R.id.content_view);
		View failed = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.img_state).getVisibility());
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(rows.getCount() - 2, null, rows).findViewById(R.id.img_state).getVisibility());

		// Bo signs in: what Lin sent arrives on connecting, what failed never left
		MainActivity boMain = signIn(bo);
		StandInServer.await(() -> message("晚点聊") != null);
		assertNotNull(message("在的"));
		assertEquals(null, message("还在吗"));
		final ListView list = (ListView) messagePage(boMain).findViewById(R.id.list_conversations);
		StandInServer.await(() -> rows(list).contains("晚点聊"));
		assertEquals("Lin", rows(list).get(0));
	}

	@Test
	public void theSenderSeesItsMessageReadOnceTheRecipientOpenedTheConversation() throws Exception {
		Account bo = account("Bo");
		Account lin = account("Lin");
		signIn(bo);
		MainActivity main = signIn(lin);
		ChatPeer peer = peer(bo);
		String hello = peer.sendText(lin.uid, "你好");

		// Lin opens the conversation: Bo hears that Lin read it
		ChatActivity chat = openChat(main);
		JSONObject ack = peer.awaitReceived(3, "last_mid", hello).getJSONObject("content");
		assertEquals(4, ack.getInt("last_state"));
		assertEquals(lin.uid, ack.getString("recipient_id"));

		send(chat, "在的");
		final String reply = peer.awaitReceived(1, "text_content", "在的").getString("mid");
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());
		// Bo's device acks Recv, then Read
		peer.publish(lin.uid, 3, new JSONObject().put("last_mid", reply).put("last_state", 3).put("recipient_id", bo.uid));
		Screens.idle(500);
		assertEquals(Message.MessageSendState.Successed.rawValue(), message("在的").realmGet$sendState());
		peer.publish(lin.uid, 3, new JSONObject().put("last_mid", reply).put("last_state", 4).put("recipient_id", bo.uid));
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Read.rawValue());
		org.json.JSONArray stored = new JSONObject(StandInServer.get("/_store")).getJSONArray("messages");
		assertEquals(4, stored.getJSONObject(Integer.parseInt(reply) - 1).getInt("state"));
	}
}
