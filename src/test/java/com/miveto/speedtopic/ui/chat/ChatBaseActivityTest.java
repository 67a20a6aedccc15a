/*
 * Robolectric tests of ChatBaseActivity against StandInServer. Each test signs in two users
 * through GnUsers, fills the signed-in user's ChatMessageManager with twelve earlier texts, and
 * opens the chat with the other user's id. The first test sends with the Enter key, checks the
 * server's stored message and the local store, pulls for older rows, and then stops the IM to see
 * a send fail. The second test checks the layout on a small screen and sends through the on-screen
 * control.
 */
package com.miveto.speedtopic.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.activity.GnUsers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ChatBaseActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test talks to this server, so it must be up before any user is signed in.
		StandInServer.ensureStarted();
	}

	/**
	 * Reads the text of the loaded message at this row by parsing its stored content back through
	 * PendingMessage, the type earlierMessages used to build the body.
	 */
	private static String text(ChatBaseActivity chat, int row) {
		return new PendingMessage(chat.messages.get(row).getContent()).getText();
	}

	/**
	 * Counts message rows only: the adapter's count also includes the ListView's header and footer
	 * views, so both are subtracted.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Twelve texts 早先的1..12 that the signed-in user sent to another, kept in its message store. */
	private static ChatMessageManager earlierMessages(String me, String to) {
		// The store is keyed by the signed-in user's id; me and to must be numeric id strings or
		// parseInt throws.
		ChatMessageManager store = new ChatMessageManager(RuntimeEnvironment.getApplication(), Integer.parseInt(me));
		for (int i = 1; i <= 12; i++) {
			ChatMessage message = new ChatMessage();
			message.setSenderId(Integer.parseInt(me));
			message.setRecvId(Integer.parseInt(to));
			message.setStatus(1);
			// Times are 600 seconds apart, so message 1 is the oldest and 12 the newest; for
			// example, i = 3 gives 1700001800.
			message.setTime(1700000000L + i * 600);
			PendingMessage text = new PendingMessage();
			text.setType(1);
			text.setText("早先的" + i);
			message.setBody(text.getBody());
			store.insertMessage(message, "", "");
		}
		return store;
	}

	@Test
	public void aTextSentToAUserIdShowsInTheListAndEarlierMessagesComeOnPull() throws Exception {
		// Mei signs in first and Lin last, so Lin is the current user and Mei is the chat partner.
		String to = GnUsers.signedIn("nickname=Mei");
		String me = GnUsers.signedIn("nickname=Lin");
		ChatMessageManager store = earlierMessages(me, to);
		// the app connects its IM once signed in
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		IMCore.getInstance().tryStartConnect(sp.getUserID(), sp.getAccessToken());
		// Sending below needs a live IM, so this polls until IMCore reports it connected.
		StandInServer.await(() -> IMCore.getInstance().isConnected());

		ChatBaseActivity chat = Screens.start(ChatBaseActivity.class,
				ChatBaseActivity.newIntent(RuntimeEnvironment.getApplication(), Integer.parseInt(to), "Mei", ""));
		assertEquals("Mei", chat.titleView.getText().toString());
		// Only the newest ten of the twelve stored texts load at first, so row 0 is 早先的3 (texts 3
		// through 12).
		assertEquals(10, rows(chat.chatListView));
		assertEquals("早先的3", text(chat, 0));

		chat.inputEdit.setText("晚上好");
		chat.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		chat.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// A send clears the input and appends its row at index 10, after the ten loaded rows.
		assertEquals("", chat.inputEdit.getText().toString());
		assertEquals(11, rows(chat.chatListView));
		assertEquals("晚上好", text(chat, 10));
		// The server side is checked through its message list: the JSON must carry the recipient
		// id, type User, media type text and the exact text.
		StandInServer.await(() -> GnUsers.storeList("messages").toString()
				.contains("\"recipient_id\":\"" + to + "\",\"recipient_type\":\"User\",\"media_type\":\"text\",\"text_content\":\"晚上好\""));
		// The store holds 12 earlier texts plus the one just sent.
		assertEquals(13, store.getMessages(Integer.parseInt(to)).size());

		// The pull loads the older texts, so all 13 show, starting from 早先的1.
		GnUsers.pull(chat.refreshList, false);
		assertEquals(13, rows(chat.chatListView));
		assertEquals("早先的1", text(chat, 0));

		// without the IM the text is kept and marked as not sent
		IMCore.getInstance().stop();
		chat.inputEdit.setText("还在吗");
		// Only a key-up is dispatched here, and it alone triggers the send.
		chat.inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Screens.idle(0);
		// Index 13 is the 14th message, after the 13 already shown; both the shown list and the
		// store mark it failed.
		assertEquals(ChatMessage.STATUS_FAILED, chat.messages.get(13).getStatus());
		assertEquals(ChatMessage.STATUS_FAILED, store.getMessages(Integer.parseInt(to)).get(13).getStatus());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void withManyMessagesTheInputStaysOnScreenAndItsSendControlSends() throws Exception {
		String to = GnUsers.signedIn("nickname=Mei");
		String me = GnUsers.signedIn("nickname=Lin");
		earlierMessages(me, to);
		ChatBaseActivity chat = Screens.start(ChatBaseActivity.class,
				ChatBaseActivity.newIntent(RuntimeEnvironment.getApplication(), Integer.parseInt(to), "Mei", ""));
		Screens.idle(100);
		// The send control's parent is taken as the input bar; its bottom edge, window position
		// plus height, must not pass the decor view's height.
		View bar = (View) chat.sendView.getParent();
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		int window = chat.getWindow().getDecorView().getHeight();
		// The assertion message shows both numbers if the bar runs off the 640dp screen.
		assertTrue(at[1] + bar.getHeight() + " > " + window, at[1] + bar.getHeight() <= window);

		chat.inputEdit.setText("晚上好");
		// This sends by tapping the view labelled 发送 rather than by pressing Enter.
		Screens.tap(chat.getWindow().getDecorView(), "发送");
		assertEquals("", chat.inputEdit.getText().toString());
		assertEquals(11, rows(chat.chatListView));
		assertEquals("晚上好", text(chat, 10));
	}
}
