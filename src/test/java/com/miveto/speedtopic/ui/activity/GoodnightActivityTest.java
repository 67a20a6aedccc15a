package com.miveto.speedtopic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.core.Audio.RecordMeter;
import com.miveto.speedtopic.ui.chat.ChatBaseActivity;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.widget.waveview.WaveformView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GoodnightActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		// every sound plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the microphone hears a loud tone, in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				try {
					// Each read takes 20 ms, so recording time passes as it would on a device.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read returns 0 bytes.
					return 0;
				}
				// Only the second byte of each two-byte pair is written, switching value every 16
				// bytes: offsets 0 to 15 get 0x40, 16 to 31 get 0xC0.
				for (int i = offset; i + 1 < offset + size; i += 2) {
					data[i + 1] = (byte) ((i / 16) % 2 == 0 ? 0x40 : 0xC0);
				}
				return size;
			}
		});
	}

	/**
	 * The newest goodnight is the last in the store list; an empty list makes getJSONObject throw.
	 */
	private static JSONObject lastGoodnight() throws Exception {
		JSONArray goodnights = GnUsers.storeList("goodnights");
		return goodnights.getJSONObject(goodnights.length() - 1);
	}

	/**
	 * Waits for the 发布成功 toast, so the store already holds the goodnight when this returns.
	 */
	private static void post(PostVoiceloveActivity post, String text) throws Exception {
		((EditText) post.findViewById(R.id.edt_content)).setText(text);
		Screens.tap(post.getWindow().getDecorView(), "发布");
		Screens.awaitToast("发布成功");
	}

	@Test
	public void aVoiceTooShortIsRefusedALongerOneIsPlayedBackAndPostedWithTextToAUser() throws Exception {
		String to = GnUsers.signedIn("nickname=Mei&gender=2");
		// The sender signs in last; the recipient is only the target uid of the recording.
		String me = GnUsers.signedIn("nickname=Lin&gender=1");
		RecordVoiceloveActivity record = Screens.start(RecordVoiceloveActivity.class,
				new Intent().putExtra("goodnight_type", 1).putExtra("key_to_uid", Integer.parseInt(to)));

		// Pressing and releasing at once makes a recording too short to keep, so OK stays hidden.
		GnUsers.touch(record.startButton, MotionEvent.ACTION_DOWN);
		GnUsers.touch(record.startButton, MotionEvent.ACTION_UP);
		Screens.idle(1100);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, record.okButton.getVisibility());

		GnUsers.touch(record.startButton, MotionEvent.ACTION_DOWN);
		// About two seconds of holding, idling each 100 ms so the waveform and progress bar
		// update.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			Screens.idle(0);
		}
		assertEquals(View.VISIBLE, record.waveformView.getVisibility());
		assertTrue(record.progressBar.getProgress() >= 50);
		GnUsers.touch(record.startButton, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, record.okButton.getVisibility());
		// The recorder's file must hold data once the press ends.
		File voice = new File(record.audioRecorder.getFilePath());
		assertTrue(voice.length() > 0);

		record.playButton.performClick();
		StandInServer.await(() -> record.player.isPlaying());
		record.playButton.performClick();
		assertFalse(record.player.isPlaying());

		record.okButton.performClick();
		PostVoiceloveActivity post = GnUsers.follow(record, PostVoiceloveActivity.class);
		post(post, "晚安，好梦");
		JSONObject goodnight = lastGoodnight();
		assertEquals(me, goodnight.getString("uid"));
		assertEquals(to, goodnight.getString("to_uid"));
		assertEquals(1, goodnight.getInt("type"));
		assertEquals("晚安，好梦", goodnight.getString("content"));
		try (InputStream kept = new URL("http://localhost:" + StandInServer.PORT + "/files/" + goodnight.getString("audio")).openStream()) {
			long length = 0;
			byte[] buffer = new byte[8192];
			for (int n; (n = kept.read(buffer)) > 0; ) length += n;
			assertEquals(voice.length(), length);
		}
	}

	@Test
	public void closingTheScreenWhileRecordingStopsTheRecording() throws Exception {
		GnUsers.signedIn("nickname=Lin&gender=1");
		ActivityController<RecordVoiceloveActivity> screen = Robolectric.buildActivity(RecordVoiceloveActivity.class,
				new Intent().putExtra("goodnight_type", 1)).setup();
		GnUsers.touch(screen.get().startButton, MotionEvent.ACTION_DOWN);
		Thread.sleep(200);
		// Runs the lifecycle to destroy while the button is still held down.
		screen.pause().stop().destroy();
		assertFalse(RecordMeter.getInstance().isRecording());
		Thread.sleep(100);
		// Progress sampled, then sampled again 200 ms later: equal values show it stopped moving
		// after destroy.
		int progress = screen.get().progress;
		Thread.sleep(200);
		assertEquals(progress, screen.get().progress);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRecordingWaveFadesLineByLine() {
		final List<Integer> alphas = new ArrayList<>();
		// A canvas that only records the alpha of each path drawn, one per wave line.
		new WaveformView(RuntimeEnvironment.getApplication()).draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				alphas.add(paint.getAlpha());
			}
		});
		assertEquals(5, alphas.size());
		assertEquals(255, (int) alphas.get(0));
		// The first line is fully opaque and later lines fainter, the fifth below the second.
		assertTrue(alphas.get(4) < alphas.get(1));
	}

	@Test
	public void aGoodnightWithoutAudioLoadsNone() throws Exception {
		// the bare audio address is no sound
		DataSource bare = DataSource.toDataSource(SessionManager.getInstance(RuntimeEnvironment.getApplication()).getAudioUrl());
		// Returns no media info for the bare audio address and one second of sound for anything
		// else.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(bare) ? null : new ShadowMediaPlayer.MediaInfo(1000, 0));
		String me = GnUsers.signedIn("nickname=Mei&gender=2");
		GnUsers.signedIn("nickname=Lin&gender=1");
		// Posted without key_audio.
		post(Screens.start(PostVoiceloveActivity.class, new Intent().putExtra("key_goodnight_type", 1)
				.putExtra("key_to_uid", Integer.parseInt(me))), "早点睡");
		int id = lastGoodnight().getInt("id");

		GnUsers.signIn(GnUsers.mobileOf(me));
		GoodnightActivity card = Screens.start(GoodnightActivity.class, new Intent().putExtra("key_goodnight_id", id));
		StandInServer.await(() -> card.goodnight != null);
		Screens.idle(1000);
		// The newest toast is still the post's, so loading the card raised no toast of its own,
		// and its loading bar is gone.
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, card.loadingBar.getVisibility());
	}

	@Test
	public void aGoodnightCardIsRevealedPlayedThankedCollectedRelayedReportedAndShared() throws Exception {
		String me = GnUsers.signedIn("nickname=Mei&gender=2");
		String sender = GnUsers.signedIn("nickname=Lin&gender=1");
		File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav");
		try (FileOutputStream out = new FileOutputStream(voice)) {
			// 256 zero bytes serve as the voice file to upload.
			out.write(new byte[256]);
		}
		post(Screens.start(PostVoiceloveActivity.class, new Intent().putExtra("key_goodnight_type", 1)
				.putExtra("key_to_uid", Integer.parseInt(me)).putExtra("key_audio", voice.getPath())), "今晚的月亮很好");
		int id = lastGoodnight().getInt("id");

		// Signs in as the recipient to open the card.
		GnUsers.signIn(GnUsers.mobileOf(me));
		GoodnightActivity card = Screens.start(GoodnightActivity.class, new Intent().putExtra("key_goodnight_id", id));
		StandInServer.await(() -> card.goodnight != null);
		View root = card.getWindow().getDecorView();
		assertEquals("Lin", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		// it plays at once, and the play box stops it; the card is read
		StandInServer.await(() -> card.audioPlayer.isPlaying());
		card.playPauseBox.performClick();
		assertFalse(card.audioPlayer.isPlaying());
		// Once opened, the server marks the goodnight with status 2.
		StandInServer.await(() -> lastGoodnight().getInt("status") == 2);

		// The card text stays hidden until the heart-beat button is tapped.
		assertEquals(View.GONE, card.cardWrap.getVisibility());
		card.findViewById(R.id.btn_heart_beat).performClick();
		assertEquals(View.VISIBLE, card.cardWrap.getVisibility());
		// the pulse stops with the reveal
		card.heartBeatView.setAlpha(1f);
		// Waits 2.6 s; if the alpha is still the 1f set above, nothing animated the view after the
		// reveal.
		Thread.sleep(2600);
		Screens.idle(0);
		assertEquals(1f, card.heartBeatView.getAlpha(), 0f);
		assertEquals("今晚的月亮很好", ((TextView) card.findViewById(R.id.tv_card_text)).getText().toString());

		Screens.tap(root, "感谢");
		Screens.awaitToast("感谢信息已发送");
		Screens.tap(root, "收藏");
		StandInServer.await(() -> lastGoodnight().getJSONArray("collects").length() == 1);
		// After collecting, the button reads 已收藏, and tapping it removes the collect.
		Screens.tap(root, "已收藏");
		StandInServer.await(() -> lastGoodnight().getJSONArray("collects").length() == 0);
		Screens.tap(root, "转播");
		Screens.awaitToast("转播成功，奖励五积分");
		// A second relay is refused with a toast, and the store keeps one relay.
		Screens.tap(root, "转播");
		assertEquals("已经转播过啦", ShadowToast.getTextOfLatestToast());
		JSONObject goodnight = lastGoodnight();
		assertEquals(me, goodnight.getJSONArray("thanks").getString(0));
		assertEquals(me, goodnight.getJSONArray("relays").getString(0));

		Screens.tap(root, "举报");
		Screens.tapInDialog("骚扰谩骂诽谤");
		Screens.awaitToast("举报成功，我们会尽快删除");
		JSONArray reports = GnUsers.storeList("reports");
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		// A report on a goodnight card is stored with type "3" and the goodnight id as target.
		assertEquals("3", report.getString("type"));
		assertEquals(String.valueOf(id), report.getString("target_id"));
		assertEquals("骚扰谩骂诽谤", report.getString("reason"));

		Screens.tap(root, "分享");
		Screens.tapInDialog("短信");
		assertEquals("好友打开链接就能听到这条晚安", ShadowToast.getTextOfLatestToast());
		// The SMS intent carries a body that starts with the share text and link.
		Intent sms = GnUsers.nextStarted(card);
		assertTrue(sms.getStringExtra("sms_body").startsWith("分享一个来自「Lin」的晚安祝福http://m.share.example/goodnight?"));
		Screens.tap(root, "分享");
		Screens.tapInDialog("分享链接");
		// The link share starts a chooser, whose EXTRA_INTENT holds the send intent with the text.
		Intent link = GnUsers.nextStarted(card).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("&s_uid=" + me + "&gkey="));
		Screens.tap(root, "分享");
		Screens.tapInDialog("微信好友");
		assertEquals("还没有安装微信", ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.img_avatar).performClick();
		Intent profile = GnUsers.nextStarted(card);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The avatar and 聊天 both open the sender, passing the uid as an int extra.
		assertEquals(Integer.parseInt(sender), profile.getIntExtra("key_uid", -1));
		Screens.tap(root, "聊天");
		Intent chat = GnUsers.nextStarted(card);
		assertEquals(ChatBaseActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(Integer.parseInt(sender), chat.getIntExtra("key_recv_id", 0));
	}
}
