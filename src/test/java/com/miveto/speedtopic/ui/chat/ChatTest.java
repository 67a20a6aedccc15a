/*
 * End-to-end Robolectric tests of the chat against StandInServer. Two accounts, Bo and Lin, are
 * registered and signed in through the real login screen, which leaves Lin as the app's user with
 * its IM connected. ChatPeer acts as Bo's device: it publishes texts and receipts and records what
 * reaches it. To see Bo's own app, a test calls signIn(bo), which wipes the local Realm first. The
 * tests drive the message tab, ChatActivity, its cells and its media input, polling Realm, the
 * server's /_store and Robolectric shadows until each effect shows; tearDown stops the IM and
 * closes every peer a test made.
 */
package com.miveto.speedtopic.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.miveto.speedtopic.ui.activity.NotificationControllerActivity;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.MotionEvent;
import com.miveto.speedtopic.models.DownloadState;
import com.miveto.speedtopic.utils.ScreenUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.core.Audio.RecordMeter;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.core.Audio.player.MediaPlayerUtil;
import com.miveto.speedtopic.helpers.MediaCacheHelper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.NotificationInfo;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.FragmentMessage;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.chat.viewholders.ChatBaseCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftAudioCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatLeftImageCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightImageCell;
import com.miveto.speedtopic.ui.chat.viewholders.ChatRightAudioCell;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import android.view.LayoutInflater;
import android.widget.ImageView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

	/**
	 * Credentials of one registered user; token is filled only once signIn has run for that
	 * account.
	 */
	static final class Account {
		String uid;
		String mobile;
		String token;
	}

	/**
	 * Each ChatPeer a test makes, kept so tearDown can close it and no client outlives its test.
	 */
	private final List<ChatPeer> peers = new ArrayList<>();

	/** Two users who have each signed in through the app; Lin is signed in now, on its main screen. */
	private Account bo;
	private Account lin;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
		bo = account("Bo");
		lin = account("Lin");
		// Bo signs in first only to obtain an IM token; Lin signs in last and stays the current
		// user on the main screen.
		signIn(bo);
		main = signIn(lin);
	}

	@After
	public void tearDown() {
		// Clears the microphone source that the voice tests install through microphone().
		ShadowAudioRecord.clearSource();
		// the chat records at 8 kHz; the recorder's default is 16 kHz
		RecordMeter.getInstance().setAudioRate(16000);
		IMCore.getInstance().stop();
		for (ChatPeer peer : peers) peer.close();
	}

	static Account account(String name) throws Exception {
		Account a = new Account();
		a.mobile = Screens.uniqueMobile();
		// Registration answers with a token object whose uid is kept; the password set here is the
		// one signIn types.
		a.uid = Screens.registered("mobile=" + a.mobile + "&area_code=86&password=secret1&nickname=" + name)
				.getJSONObject("token").getString("uid");
		return a;
	}

	/** Signs the user in through the login screen on a device with no chat data, until its IM is connected. */
	static MainActivity signIn(Account a) throws Exception {
		// The IM of whoever is signed in is stopped before their data is wiped.
		IMCore.getInstance().stop();
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// Only these four Realm types are cleared; each result set is copied to a list before its
		// objects are deleted.
		for (Class<? extends RealmObject> type : Arrays.asList(Message.class, Conversation.class, User.class, NotificationInfo.class)) {
			for (RealmObject object : new ArrayList<>(realm.where(type).findAll())) object.deleteFromRealm();
		}
		realm.commitTransaction();
		Screens.newUser();
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_account)).setText(a.mobile);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		// The login click starts MainActivity; awaitStarted yields that intent, and the screen is
		// then started and taken past its splash.
		MainActivity main = Screens.start(MainActivity.class, Screens.awaitStarted(login, MainActivity.class));
		Screens.awaitSplash(main);
		// The token is read from preferences after login, so a ChatPeer can later connect as this
		// user.
		a.token = UserSharedPreferencesUtil.getInstance().getAccessToken();
		StandInServer.await(() -> IMCore.getInstance().isConnected());
		return main;
	}

	ChatPeer peer(Account a) throws Exception {
		// The peer connects with the account's saved token, so the account must have signed in
		// first.
		ChatPeer peer = new ChatPeer(a.uid, a.token);
		peers.add(peer);
		return peer;
	}

	static View messagePage(MainActivity main) {
		// Returns the view of the first FragmentMessage among the main screen's fragments, failing
		// the test if there is none.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentMessage) return fragment.getView();
		}
		throw new AssertionError("no message tab");
	}

	/** The texts of the visible text views under the view. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// An invisible or gone view hides its whole subtree, so nothing under it counts.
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
		// Starts past the header views and binds each row anew with no convertView, so the texts
		// come from the adapter rather than from laid-out children.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) texts.addAll(texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	static Message message(String text) {
		// Returns only the first message with this text, or null if none has arrived.
		return Realm.getDefaultInstance().where(Message.class).equalTo("textContent", text).findFirst();
	}

	static ChatActivity openChat(MainActivity main) throws Exception {
		// Waits until Realm holds any conversation and opens the first one found; each caller has
		// a message sent beforehand so that one exists.
		StandInServer.await(() -> Realm.getDefaultInstance().where(Conversation.class).findFirst() != null);
		String id = Realm.getDefaultInstance().where(Conversation.class).findFirst().realmGet$ID();
		return Screens.start(ChatActivity.class, ChatActivity.createIntent(main, id));
	}

	static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etInput)).setText(text);
		// The send button is found by its text 发送 inside the page layout.
		Screens.tap(chat.findViewById(R.id.layout_page), "发送");
		// the list takes the new row 100 ms later
		Screens.idle(200);
	}

	@Test
	public void theListShowsEachConversationsNewestMessageTimeAndUnreadCountAndTheImStateAndOpensTheChat() throws Exception {
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		// a second later: the server's times are in seconds
		Thread.sleep(1100);
		peer.sendText(lin.uid, "在吗");

		View page = messagePage(main);
		final ListView list = (ListView) page.findViewById(R.id.list_conversations);
		// Waits until the row shows the newer text.
		StandInServer.await(() -> rows(list).contains("在吗"));
		// createdUnixTime is in seconds; multiplying by 1000 gives the milliseconds
		// SimpleDateFormat expects.
		String time = new SimpleDateFormat("HH:mm").format(message("在吗").realmGet$createdUnixTime() * 1000);
		// The single row reads the name, the time of the newest message, its text and the unread
		// count 2 for the two texts.
		assertEquals(Arrays.asList("Bo", time, "在吗", "2"), rows(list));
		assertEquals("聊天", ((TextView) page.findViewById(R.id.tvNavTitle)).getText().toString());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		// follow returns the screen that the row click started.
		ChatActivity chat = (ChatActivity) Screens.follow(main);
		assertEquals("Bo", ((TextView) chat.findViewById(R.id.tvNavTitle)).getText().toString());
		assertTrue(rows((ListView) chat.findViewById(R.id.content_view)).containsAll(Arrays.asList("你好", "在吗")));
		// read now: the list shows no unread count
		assertEquals(Arrays.asList("Bo", time, "在吗"), rows(list));

		IMCore.getInstance().stop();
		// Stopping the IM turns the tab title into its not-connected form; the wait polls until it
		// does.
		StandInServer.await(() -> "聊天(未连接)".equals(((TextView) page.findViewById(R.id.tvNavTitle)).getText().toString()));
	}

	@Test
	public void aTextGoesLiveToTheOtherUserReachesAnOfflineOneOnConnectingAndIsMarkedFailedWhenTheImIsDown() throws Exception {
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		ChatActivity chat = openChat(main);

		send(chat, "在的");
		// The sender id arrives as an IM id with the speedtopic@ prefix; stripped of it, it must
		// be Lin's uid.
		assertEquals(lin.uid, peer.awaitReceived(1, "text_content", "在的").getString("send_id").replace("speedtopic@", ""));
		// The state becomes Successed only after the server's reply, hence the wait.
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());

		// Bo goes offline; the next message, a second later, waits on the server
		peer.close();
		Thread.sleep(1100);
		send(chat, "晚点聊");
		// The server keeps this message while Bo is away and still answers, so it ends Successed.
		StandInServer.await(() -> message("晚点聊").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());

		IMCore.getInstance().stop();
		// The wait ensures the next send sees the IM down.
		StandInServer.await(() -> !IMCore.getInstance().isConnected());
		send(chat, "还在吗");
		StandInServer.await(() -> message("还在吗").realmGet$sendState() == Message.MessageSendState.Failed.rawValue());
		ListView rows = (ListView) chat.findViewById(R.id.content_view);
		// The last row, the failed text, shows its state icon; the delivered row before it keeps
		// the icon invisible.
		View failed = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.img_state).getVisibility());
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(rows.getCount() - 2, null, rows).findViewById(R.id.img_state).getVisibility());

		// Bo signs in: what Lin sent arrives on connecting, what failed never left
		MainActivity boMain = signIn(bo);
		// signIn wiped Lin's Realm, so any message found now came to Bo from the server on
		// connecting.
		StandInServer.await(() -> message("晚点聊") != null);
		assertNotNull(message("在的"));
		// The failed text was never stored on the server, so Bo never gets it.
		assertEquals(null, message("还在吗"));
		final ListView list = (ListView) messagePage(boMain).findViewById(R.id.list_conversations);
		StandInServer.await(() -> rows(list).contains("Lin"));
	}

	@Test
	public void theSenderSeesItsMessageReadOnceTheRecipientOpenedTheConversation() throws Exception {
		ChatPeer peer = peer(bo);
		// sendText returns the mid the server gave Bo's text.
		String hello = peer.sendText(lin.uid, "你好");

		// Lin opens the conversation: Bo hears that Lin read it
		ChatActivity chat = openChat(main);
		// Opening the chat makes Lin's app publish a type 3 receipt for that mid with last_state
		// 4, the value later sent for Read; recipient_id names the reader, Lin.
		JSONObject ack = peer.awaitReceived(3, "last_mid", hello).getJSONObject("content");
		assertEquals(4, ack.getInt("last_state"));
		assertEquals(lin.uid, ack.getString("recipient_id"));

		send(chat, "在的");
		// The mid the server gave Lin's reply, as Bo received it.
		final String reply = peer.awaitReceived(1, "text_content", "在的").getString("mid");
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Successed.rawValue());
		// Bo's device acks Recv, then Read
		peer.publish(lin.uid, 3, new JSONObject().put("last_mid", reply).put("last_state", 3).put("recipient_id", bo.uid));
		// After the last_state 3 receipt the message must stay Successed; the idle gives it time
		// to change if it would.
		Screens.idle(500);
		assertEquals(Message.MessageSendState.Successed.rawValue(), message("在的").realmGet$sendState());
		peer.publish(lin.uid, 3, new JSONObject().put("last_mid", reply).put("last_state", 4).put("recipient_id", bo.uid));
		StandInServer.await(() -> message("在的").realmGet$sendState() == Message.MessageSendState.Read.rawValue());
		org.json.JSONArray stored = new JSONObject(StandInServer.get("/_store")).getJSONArray("messages");
		// The server's message list is indexed by mid minus one, so mid 2 is entry 1; its stored
		// state must be 4 as well.
		assertEquals(4, stored.getJSONObject(Integer.parseInt(reply) - 1).getInt("state"));
	}

	/**
	 * Returns the first message of this media type, or null.
	 */
	static Message media(Message.MessageMediaType type) {
		return Realm.getDefaultInstance().where(Message.class).equalTo("mediaType", type.rawValue()).findFirst();
	}

	static View lastRow(ChatActivity chat) {
		ListView rows = (ListView) chat.findViewById(R.id.content_view);
		// Binds the last row anew through the adapter.
		return rows.getAdapter().getView(rows.getCount() - 1, null, rows);
	}

	/** The message's attachment, downloaded by the cell that shows it, is the sent file. */
	static void awaitDownloaded(ChatActivity chat, final Message.MessageMediaType type, String sent) throws Exception {
		// Binding the last row is what starts the cell's download; the returned view is not
		// needed.
		lastRow(chat);
		// Once the state is Downloaded, the local file must match the sender's file byte for byte.
		StandInServer.await(() -> media(type).realmGet$downloadState() == DownloadState.Downloaded.rawValue());
		assertArrayEquals(Files.readAllBytes(new File(sent).toPath()),
				Files.readAllBytes(new File(media(type).realmGet$localAttachmentName()).toPath()));
	}

	/** Picks a photo from the gallery in the chat, and waits until it is sent. */
	static void sendPhoto(ChatActivity chat) throws Exception {
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		// A 300×200 bitmap filled with one colour is saved as a JPEG at quality 90 in the chat's
		// cache.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3F51B5);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.layout_media_add).performClick();
		Screens.tapInDialog("相册");
		// The gallery choice launches a pick intent, read back from the shadow instead of running
		// a gallery.
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The result hands back the saved file's URI, as a gallery would.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Screens.idle(200);
		// Returns only once the image message has been sent.
		StandInServer.await(() -> media(Message.MessageMediaType.Image).realmGet$sendState() == Message.MessageSendState.Successed.rawValue());
	}

	/**
	 * Native graphics mode makes the bitmaps encode and decode for real in this test.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoFromTheGalleryShowsOnBothSidesAndOpensFullScreen() throws Exception {
		peer(bo).sendText(lin.uid, "你好");
		ChatActivity chat = openChat(main);

		sendPhoto(chat);
		lastRow(chat).findViewById(R.id.img_image).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_preview).getVisibility());
		// The path is read before signIn(bo) wipes Realm, so Bo's download can be compared with
		// it.
		String sent = media(Message.MessageMediaType.Image).realmGet$localAttachmentName();

		// Bo's side: the photo arrives, its cell downloads it, a tap shows it full screen
		MainActivity boMain = signIn(bo);
		StandInServer.await(() -> media(Message.MessageMediaType.Image) != null);
		ChatActivity boChat = openChat(boMain);
		awaitDownloaded(boChat, Message.MessageMediaType.Image, sent);
		lastRow(boChat).findViewById(R.id.img_image).performClick();
		assertEquals(View.VISIBLE, boChat.findViewById(R.id.layout_preview).getVisibility());
	}

	@Test
	public void anAttachmentTheServerLacksFailsAndCanBeAskedForAgainAndAnUnreadableVoiceFreesItsPlayer() throws Exception {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		Message missing = new Message();
		missing.realmSet$messageID("missing");
		missing.realmSet$mediaType(Message.MessageMediaType.Image.rawValue());
		missing.realmSet$attachmentURLString("missing.jpg");
		// copyToRealm returns the managed copy; the download later looks the message up by its id.
		missing = realm.copyToRealm(missing);
		realm.commitTransaction();
		// 0 means no callback yet; completion writes 200 and failure writes the HTTP status.
		final int[] status = { 0 };
		MediaCacheHelper.cachedAttachmentOfMessageOrCache(missing, new MediaCacheHelper.Callback() {
			@Override
			public void onFailure(int statusCode, String errcode, String message) {
				status[0] = statusCode;
			}

			@Override
			public void onCompletion(String saveFilePath) {
				status[0] = 200;
			}
		});
		StandInServer.await(() -> status[0] != 0);
		// The server has no such file, so the status is 404.
		assertEquals(404, status[0]);
		// After the failure the state returns to NoDownload, so a later request downloads again.
		assertEquals(DownloadState.NoDownload.rawValue(),
				MessageHelper.messageWithMessageID("missing", Realm.getDefaultInstance()).realmGet$downloadState());

		String voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unreadable.amr").getPath();
		// Any player given this path as its data source throws on setDataSource.
		ShadowMediaPlayer.addException(DataSource.toDataSource(voice), new java.io.IOException("unreadable"));
		final List<android.media.MediaPlayer> players = new ArrayList<>();
		// Records each player created, so its state can be read afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// getDuration gives 0 for the unreadable file, and the player it made must be in END, the
		// state after release.
		assertEquals(0, MediaPlayerUtil.getDuration(voice), 0);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	/** Robolectric has no AMR-NB encoder: this stand-in frames each 20 ms of PCM as one 12.2 kbit/s frame. */
	static void amrEncoderStandIn() {
		// Registers an AMR-NB encoder for 8 kHz mono at 12200 bit/s, so the app can find one in
		// the codec list.
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, 8000, 1);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(MediaFormat.MIMETYPE_AUDIO_AMR_NB).setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).build())
				.build());
		// Each 320-byte input is 20 ms of 8 kHz 16-bit mono (160 samples × 2 bytes); 12.2 kbit/s
		// for 20 ms is 244 bits, which fits in 31 bytes, so each output is one header byte plus 31
		// zero bytes, 32 bytes in all.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
			// An empty input buffer yields no output.
			if (!in.hasRemaining()) return;
			// The whole input buffer is marked consumed.
			in.position(in.limit());
			out.put((byte) 0x3C).put(new byte[31]);
		}));
	}

	/** A microphone that hears a steady tone in real time, 8 kHz 16-bit. */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
				try {
					// At 8000 samples × 2 bytes a second, 16 bytes last 1 ms, so sleeping size/16
					// ms paces reads in real time; for example, 320 bytes sleep 20 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				// A repeating 16-byte ramp of 0, 8, …, 120 supplies the steady signal.
				for (int i = 0; i < size; i++) audioData[offset + i] = (byte) (i % 16 * 8);
				return size;
			}
		});
	}

	static void touch(View view, int action, float y) {
		// Events are at x 10 with zero times; only the action and y vary, and y carries the slide.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** The chat with bo's first message, its voice input on, and recorded clips of this length. */
	ChatActivity voiceChat(int clipMillis) throws Exception {
		amrEncoderStandIn();
		microphone();
		// Every clip the player opens reports clipMillis as its duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(clipMillis, 0));
		// A text from Bo comes first, so there is a conversation to open.
		peer(bo).sendText(lin.uid, "你好");
		ChatActivity chat = openChat(main);
		// Switches the input to voice and accepts the dialog that follows.
		Screens.tap(chat.findViewById(R.id.layout_page), "语音");
		Screens.tapInDialog("同意");
		return chat;
	}

	@Test
	public void aVoiceHeldLongEnoughIsSentAndPlaysOnTheOtherSideASlideUpCancelsAndATapIsTooShort() throws Exception {
		ChatActivity chat = voiceChat(2500);
		View button = chat.findViewById(R.id.btn_audio);
		assertEquals(View.VISIBLE, button.getVisibility());

		touch(button, MotionEvent.ACTION_DOWN, 500);
		touch(button, MotionEvent.ACTION_UP, 500);
		// A press released at once is too short; after the idle, the too-short toast shows.
		Screens.idle(1100);
		assertEquals(chat.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
		// the count of the seconds held ends
		Thread.sleep(1100);

		touch(button, MotionEvent.ACTION_DOWN, 500);
		// Moving 60 dp above the press point shows the slide-up-to-delete tip.
		touch(button, MotionEvent.ACTION_MOVE, 500 - ScreenUtil.dip2px(chat, 60));
		assertEquals(chat.getString(R.string.record_up_to_del), ((TextView) chat.findViewById(R.id.tv_record_tips)).getText().toString());
		Thread.sleep(2600);
		// Released while still up after 2.6 s: the popup closes, and nothing is sent, as the later
		// count of one audio message shows.
		touch(button, MotionEvent.ACTION_UP, 500 - ScreenUtil.dip2px(chat, 60));
		Screens.idle(1100);
		assertEquals(View.GONE, chat.findViewById(R.id.layout_record_popup).getVisibility());
		Thread.sleep(1100);

		touch(button, MotionEvent.ACTION_DOWN, 500);
		// Held for 2.6 s of real time, since the microphone paces its reads by the wall clock.
		Thread.sleep(2600);
		touch(button, MotionEvent.ACTION_UP, 500);
		StandInServer.await(() -> media(Message.MessageMediaType.Audio) != null
				&& media(Message.MessageMediaType.Audio).realmGet$sendState() == Message.MessageSendState.Successed.rawValue());
		// Only one audio message exists, so the cancelled clip was not sent.
		assertEquals(1, Realm.getDefaultInstance().where(Message.class).equalTo("mediaType", Message.MessageMediaType.Audio.rawValue()).findAll().size());
		String sent = media(Message.MessageMediaType.Audio).realmGet$localAttachmentName();
		byte[] amr = Files.readAllBytes(new File(sent).toPath());
		// The file starts with the AMR magic #!AMR\n, followed by the first frame's header byte
		// from the encoder above.
		assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
		assertEquals(0x3C, amr[6]);

		// Bo's side: the voice arrives, its cell downloads it, a tap plays it
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener is set before signIn so Bo's player is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity boMain = signIn(bo);
		StandInServer.await(() -> media(Message.MessageMediaType.Audio) != null);
		ChatActivity boChat = openChat(boMain);
		awaitDownloaded(boChat, Message.MessageMediaType.Audio, sent);
		lastRow(boChat).findViewById(R.id.layout_audio).performClick();
		Screens.idle(100);
		// The newest player is the one the tap made.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(media(Message.MessageMediaType.Audio).realmGet$localAttachmentName()), player.getDataSource());
	}

	/** Taps the item of the action sheet that shows once the screen has the server's answer. */
	static void tapInSheet(final String item) throws Exception {
		// Polls until the latest dialog is showing and contains a visible text equal to item.
		StandInServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(item));
		Screens.tapInDialog(item);
	}

	@Test
	public void theChatMenuOpensThePartnersProfileBlocksAndUnblocksAndReports() throws Exception {
		peer(bo).sendText(lin.uid, "你好");
		ChatActivity chat = openChat(main);
		View more = chat.findViewById(R.id.ivNavRight);
		// The start of the stored block record for Lin blocking Bo; its presence in /_store tracks
		// the block.
		String blocked = "{\"uid\":\"" + lin.uid + "\",\"user_id\":\"" + bo.uid + "\"";

		more.performClick();
		tapInSheet("屏蔽");
		Screens.awaitToast("已屏蔽之");
		assertTrue(StandInServer.get("/_store").contains(blocked));
		// Locally, Bo's user record is marked Blocked.
		assertEquals(User.UserFriendState.Blocked.rawValue(), Realm.getDefaultInstance().where(User.class)
				.equalTo("userID", bo.uid).findFirst().realmGet$friendState());

		more.performClick();
		tapInSheet("解除屏蔽");
		Screens.awaitToast("已经解除屏蔽");
		assertFalse(StandInServer.get("/_store").contains(blocked));

		more.performClick();
		tapInSheet("举报");
		Screens.tapInDialog("广告");
		Screens.awaitToast("举报成功，感谢有你");
		// The report chosen as 广告 is stored for user Bo with reason_type 1.
		assertTrue(StandInServer.get("/_store").contains("{\"uid\":\"" + lin.uid + "\",\"type\":\"user\",\"target_id\":\"" + bo.uid + "\",\"reason_type\":1"));

		more.performClick();
		tapInSheet("查看个人主页");
		// The profile intent is captured rather than run; it must name ProfileActivity and carry
		// Bo's uid.
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bo.uid, profile.getStringExtra("key_user_id"));
	}

	@Test
	public void aBlockedUsersMessageIsNeitherDeliveredNorKeptAndOnesAfterUnblockingArrive() throws Exception {
		ChatPeer peer = peer(bo);
		// Lin blocks Bo directly through the server's API.
		StandInServer.as(lin.token, "POST", "/v1/blocked_users", "user_id=" + bo.uid);
		peer.sendText(lin.uid, "屏蔽时发的");
		StandInServer.as(lin.token, "DELETE", "/v1/blocked_users?user_id=" + bo.uid, null);
		// sendText waits for the server's reply, so the blocked text was handled before the
		// unblock and before this one.
		peer.sendText(lin.uid, "解除后发的");
		StandInServer.await(() -> message("解除后发的") != null);
		// The blocked text is in neither Lin's Realm nor the server store.
		assertEquals(null, message("屏蔽时发的"));
		assertFalse(StandInServer.get("/_store").contains("屏蔽时发的"));
	}

	@Test
	public void aMessageWhileTheAppIsElsewhereShowsANotificationWhoseTapOpensThatConversation() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cleared so exactly one is counted.
		manager.cancelAll();
		// Lin is on the topics tab; the message tabs of earlier tests' screens are gone
		FragmentMessage.isActive = false;
		peer(bo).sendText(lin.uid, "你好");
		StandInServer.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentText().toString().contains("Bo"));

		// The saved intent inside the notification's content intent is started by hand, as a tap
		// would start it.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		Activity controller = Screens.start(NotificationControllerActivity.class, tapped);
		// The controller starts another screen, which starts the chat, hence two follows.
		ChatActivity chat = (ChatActivity) Screens.follow(Screens.follow(controller));
		assertEquals("Bo", ((TextView) chat.findViewById(R.id.tvNavTitle)).getText().toString());
		// Opening the chat clears the notification.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void aMessageThatCameWhileTheChatWasAwayShowsOnReturn() throws Exception {
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		StandInServer.await(() -> message("你好") != null);
		String id = Realm.getDefaultInstance().where(Conversation.class).findFirst().realmGet$ID();
		// Built through an ActivityController so the test can pause and resume the screen itself.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, ChatActivity.createIntent(main, id)).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.content_view);

		controller.pause();
		peer.sendText(lin.uid, "在吗");
		StandInServer.await(() -> message("在吗") != null);
		// The message reaches Realm while the screen is paused; the idle runs queued work before
		// resume.
		Screens.idle(500);
		controller.resume();
		// The row shows after resume.
		assertTrue(rows(list).contains("在吗"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aQuoteWaitsThroughAPhotoForTheTextAndAPhotoWhoseUploadFailsIsMarkedFailed() throws Exception {
		ChatPeer peer = peer(bo);
		peer.sendText(lin.uid, "你好");
		StandInServer.await(() -> message("你好") != null);
		String id = Realm.getDefaultInstance().where(Conversation.class).findFirst().realmGet$ID();
		// Opens the chat through ChatBase_Recieved_Send.createIntent with the quote id q1 and the
		// extra 0.
		ChatActivity chat = Screens.start(ChatActivity.class, ChatBase_Recieved_Send.createIntent(main, id, "q1", 0));

		sendPhoto(chat);
		send(chat, "看这个");
		// The text sent after the photo still carries quote_object id q1.
		assertEquals("q1", peer.awaitReceived(1, "text_content", "看这个").getJSONObject("content").getJSONObject("quote_object").getString("id"));

		// The path points at a file that was never written; only this image fails, since the
		// earlier photo succeeded, so the count must be exactly one.
		SendMessageHelper.sendImageInFilePath(Realm.getDefaultInstance(), new File(chat.getCacheDir(), "gone.jpg").getPath(), "{}", bo.uid, "User", null);
		StandInServer.await(() -> Realm.getDefaultInstance().where(Message.class).equalTo("sendState", Message.MessageSendState.Failed.rawValue())
				.equalTo("mediaType", Message.MessageMediaType.Image.rawValue()).count() == 1);
	}

	@Test
	public void aVoicePressedRightAfterATooShortTapIsSentAndAMutedUsersIsNot() throws Exception {
		ChatActivity chat = voiceChat(2500);
		View button = chat.findViewById(R.id.btn_audio);

		touch(button, MotionEvent.ACTION_DOWN, 500);
		touch(button, MotionEvent.ACTION_UP, 500);
		// the stand-in microphone's last read ends; the screen's clock stands still
		Thread.sleep(1100);
		// Pressed again right after the short tap; the idle lets the screen's posted work run
		// while the button is held.
		touch(button, MotionEvent.ACTION_DOWN, 500);
		Screens.idle(1100);
		Thread.sleep(2600);
		touch(button, MotionEvent.ACTION_UP, 500);
		StandInServer.await(() -> media(Message.MessageMediaType.Audio) != null
				&& media(Message.MessageMediaType.Audio).realmGet$sendState() == Message.MessageSendState.Successed.rawValue());

		// a muted user's voice is not sent, and the user is told why
		UserSharedPreferencesUtil.getInstance().setMute(true);
		// From here the user is muted: the held voice must not be sent, a toast containing 小黑屋
		// shows, and the count stays 1.
		Thread.sleep(200);
		touch(button, MotionEvent.ACTION_DOWN, 500);
		Thread.sleep(2600);
		touch(button, MotionEvent.ACTION_UP, 500);
		StandInServer.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("小黑屋"));
		assertEquals(1, Realm.getDefaultInstance().where(Message.class).equalTo("mediaType", Message.MessageMediaType.Audio.rawValue()).count());
	}

	@Test
	public void aVoiceHeldToTheMinuteIsSent() throws Exception {
		ChatActivity chat = voiceChat(60000);
		View button = chat.findViewById(R.id.btn_audio);

		touch(button, MotionEvent.ACTION_DOWN, 500);
		// Holding for 60.5 s passes the 60000 ms clip; the voice is sent while still held and the
		// tip switches to record_timeup.
		Thread.sleep(60500);
		StandInServer.await(() -> media(Message.MessageMediaType.Audio) != null
				&& media(Message.MessageMediaType.Audio).realmGet$sendState() == Message.MessageSendState.Successed.rawValue());
		assertEquals(chat.getString(R.string.record_timeup), ((TextView) chat.findViewById(R.id.tv_record_tips)).getText().toString());
		touch(button, MotionEvent.ACTION_UP, 500);
		Screens.idle(1000);
		// The release after the timeout adds no second message.
		assertEquals(1, Realm.getDefaultInstance().where(Message.class).equalTo("mediaType", Message.MessageMediaType.Audio.rawValue()).count());
	}

	/** A received message of the type whose attachment is at the URL, or kept in the file. */
	static Message attached(Realm realm, Message.MessageMediaType type, String messageID, String url, String file) {
		// createObject needs an open write transaction; the callers begin one.
		Message message = realm.createObject(Message.class);
		message.realmSet$messageID(messageID);
		message.realmSet$mediaType(type.rawValue());
		message.realmSet$attachmentURLString(url);
		message.realmSet$localAttachmentName(file);
		return message;
	}

	@Test
	public void aVoiceCellTakenOverByAnotherMessagePlaysThatMessagesClip() throws Exception {
		File clip = new File(main.getCacheDir(), "clip.amr");
		// An empty file is enough, since only its path is checked.
		new FileOutputStream(clip).close();
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// The earlier messages have only a URL, so assigning them starts downloads; later has a
		// local file and no URL.
		final Message[] earlier = { attached(realm, Message.MessageMediaType.Audio, "v1", "banner1.jpg", null), attached(realm, Message.MessageMediaType.Audio, "v2", "banner2.jpg", null) };
		Message later = attached(realm, Message.MessageMediaType.Audio, "v3", null, clip.getPath());
		realm.commitTransaction();
		final List<String> played = new ArrayList<>();
		ChatBaseCell.ActionListener listener = new ChatBaseCell.ActionListener() {
			@Override public void tapAvatar(User user) { }
			@Override public void tapImage(Message message, ImageView imageView) { }
			@Override public void tapPlayAudio(String audioFilePath) { played.add(audioFilePath); }
			@Override public void tapQuote(MessageQuoteObject quoteObject) { }
		};

		View left = LayoutInflater.from(main).inflate(R.layout.chat_item_left_audio, null);
		ChatLeftAudioCell leftCell = new ChatLeftAudioCell(left);
		leftCell.assign(main, earlier[0], listener);
		// Each cell is bound to an earlier message and then at once to later, before the earlier
		// download ends.
		leftCell.assign(main, later, listener);
		View right = LayoutInflater.from(main).inflate(R.layout.chat_item_right_audio, null);
		ChatRightAudioCell rightCell = new ChatRightAudioCell(right);
		rightCell.assign(main, earlier[1], listener);
		rightCell.assign(main, later, listener);
		// Waits for both earlier downloads to finish, then taps; each cell must play later's clip,
		// not a downloaded file.
		StandInServer.await(() -> earlier[0].realmGet$downloadState() == DownloadState.Downloaded.rawValue()
				&& earlier[1].realmGet$downloadState() == DownloadState.Downloaded.rawValue());
		Screens.idle(200);
		left.findViewById(R.id.layout_audio).performClick();
		right.findViewById(R.id.layout_audio).performClick();
		assertEquals(Arrays.asList(clip.getPath(), clip.getPath()), played);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageCellTakenOverByAMessageWhosePictureFailsShowsNoEarlierPicture() throws Exception {
		File photo = new File(main.getCacheDir(), "shown.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		Message shown = attached(realm, Message.MessageMediaType.Image, "i1", null, photo.getPath());
		// Both URLs point at port 1 on the local host.
		Message[] failing = { attached(realm, Message.MessageMediaType.Image, "i2", "http://127.0.0.1:1/gone1.jpg", null), attached(realm, Message.MessageMediaType.Image, "i3", "http://127.0.0.1:1/gone2.jpg", null) };
		realm.commitTransaction();

		final ImageView left = (ImageView) LayoutInflater.from(main).inflate(R.layout.chat_item_left_image, null).findViewById(R.id.img_image);
		ChatLeftImageCell leftCell = new ChatLeftImageCell(left.getRootView());
		leftCell.assign(main, shown, null);
		final ImageView right = (ImageView) LayoutInflater.from(main).inflate(R.layout.chat_item_right_image, null).findViewById(R.id.img_image);
		ChatRightImageCell rightCell = new ChatRightImageCell(right.getRootView());
		rightCell.assign(main, shown, null);
		// Waits until both cells show the picture of shown.
		StandInServer.await(() -> left.getDrawable() != null && right.getDrawable() != null);

		leftCell.assign(main, failing[0], null);
		// Both cells are rebound to messages whose downloads fail.
		rightCell.assign(main, failing[1], null);
		// the downloads fail at once: nothing listens there
		Thread.sleep(500);
		Screens.idle(200);
		// The earlier picture must be gone once the new download fails.
		assertEquals(null, left.getDrawable());
		assertEquals(null, right.getDrawable());
	}

	static int tabReceivers() {
		int count = 0;
		// Counts receivers for the new-messages action whose class is FragmentMessage or nested in
		// it, matched by class-name prefix.
		for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("android.intent.action.BROADCAST_CHAT_NEW_MESSAGES"))) {
			if (receiver.getClass().getName().startsWith(FragmentMessage.class.getName())) count++;
		}
		return count;
	}

	@Test
	public void theMessageTabMadeAgainHearsOnceAndARowWithoutAFriendShowsNoOne() throws Exception {
		peer(bo).sendText(lin.uid, "你好");
		final ListView list = (ListView) messagePage(main).findViewById(R.id.list_conversations);
		StandInServer.await(() -> rows(list).contains("你好"));
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// A Notices conversation with update time 0 and no friend attached.
		Conversation notices = realm.createObject(Conversation.class);
		notices.realmSet$ID("notices");
		notices.realmSet$type(Conversation.ConversationType.Notices.rawValue());
		notices.realmSet$updatedUnixTime(0);
		realm.commitTransaction();
		// The broadcast makes the tab reload its conversations.
		main.sendBroadcast(new Intent("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION"));
		Screens.idle(0);
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("Bo"));
		// Binding position 2 into Bo's row view must not leave Bo's name behind.
		assertFalse(texts(list.getAdapter().getView(2, row, list)).contains("Bo"));

		Fragment tab = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentMessage) tab = fragment;
		}
		int receivers = tabReceivers();
		// Detaching and attaching the tab rebuilds it; the receiver count must not grow.
		main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		assertEquals(receivers, tabReceivers());
	}

	@Test
	public void theImStartedAgainHearsEachMessageOnce() throws Exception {
		ChatPeer peer = peer(bo);
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		// Starts the IM again while it is already connected.
		IMCore.getInstance().tryStartConnect(sp.getUserID(), sp.getAccessToken());
		StandInServer.await(() -> IMCore.getInstance().isConnected());
		Screens.idle(500);
		final String mid = peer.sendText(lin.uid, "你好");
		peer.awaitReceived(3, "last_mid", mid);
		Thread.sleep(500);
		Screens.idle(500);
		int acks = 0;
		for (JSONObject m : peer.received) {
			if (m.optInt("message_type") == 3 && mid.equals(m.getJSONObject("message").getJSONObject("content").optString("last_mid"))) acks++;
		}
		// Lin's app answers each received message with one type 3 receipt for its mid, so exactly
		// one means the message was handled once.
		assertEquals(1, acks);
	}
}
