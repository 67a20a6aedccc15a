package com.miveto.speedtopic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.chat.ChatBaseActivity;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GnScreensTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	private static String title(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.tvTopTitle)).getText().toString();
	}

	/**
	 * Counts data rows without list headers; returns -1 while no adapter is set, so waits for a
	 * count keep polling instead of failing.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void thePeopleILikeThePeopleWhoLikeMeAndTodaysMatches() throws Exception {
		// 阿林 signs in first and 阿美 second, so 阿美 is the current user for the like and the first
		// list.
		String a = GnUsers.signedIn("nickname=阿林&gender=1");
		String b = GnUsers.signedIn("nickname=阿美&gender=2");
		// 阿美 is interested in 阿林 (what his TP profile's button sends)
		com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI.likeOne(a, true, null);
		StandInServer.await(() -> GnUsers.storeList("userLikes").toString().contains("\"uid\":\"" + b + "\",\"user_id\":\"" + a + "\""));

		// List type 1 shows the people the current user likes, with title 我有好感的; type 2, below,
		// shows those who like them.
		LoveListActivity mine = Screens.start(LoveListActivity.class, LoveListActivity.createIntent(RuntimeEnvironment.getApplication(), 1));
		StandInServer.await(() -> rows(mine.listView) == 1);
		assertEquals("我有好感的", title(mine));
		assertEquals("阿林", mine.adapter.getItem(0).nickname);

		// Switches to 阿林 by signing in again with his stored mobile.
		GnUsers.signIn(GnUsers.mobileOf(a));
		LoveListActivity likeMe = Screens.start(LoveListActivity.class, LoveListActivity.createIntent(RuntimeEnvironment.getApplication(), 2));
		StandInServer.await(() -> rows(likeMe.listView) == 1);
		assertEquals("对我好感的", title(likeMe));
		assertEquals("阿美", likeMe.adapter.getItem(0).nickname);

		// his matches are women, the newest first; a row opens her profile
		LuckUserActivity luck = Screens.start(LuckUserActivity.class, new Intent());
		StandInServer.await(() -> rows(luck.listView) > 0);
		assertEquals("阿美", luck.adapter.getItem(0).nickname);
		// The clicked position is shifted past the header rows, so it is the first data row.
		luck.listView.performItemClick(null, luck.listView.getHeaderViewsCount(), 0);
		Intent open = GnUsers.nextStarted(luck);
		assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
		// The profile receives the uid as an int extra, so the string uid is parsed before
		// comparing.
		assertEquals(Integer.parseInt(b), open.getIntExtra("key_uid", -1));
	}

	@Test
	public void theNoticesShowTheNewestTwelveAndEarlierOnesOnPull() throws Exception {
		String me = GnUsers.signedIn("nickname=小通&gender=1");
		// the notices the push receiver keeps: from the notice sender 100
		ChatMessageManager store = new ChatMessageManager(RuntimeEnvironment.getApplication(), Integer.parseInt(me));
		for (int i = 1; i <= 15; i++) {
			ChatMessage message = new ChatMessage();
			message.setSendId(100);
			message.setRecvId(Integer.parseInt(me));
			message.setStatus(3);
			message.setType(2);
			// Times rise by one second per message, so 通知15 is the newest and 通知1 the oldest.
			message.setTime(1700000000L + i);
			message.setContent(new JSONObject().put("content", "通知" + i).put("uid", "100").put("nickname", "系统").toString());
			store.saveMessage(message, "", "");
		}
		NoticeActivity notices = Screens.start(NoticeActivity.class, new Intent());
		// The first page holds 12 of the 15 notices, newest first, so the first data row is 通知15.
		StandInServer.await(() -> rows(notices.listView) == 12);
		assertEquals("通知", title(notices));
		assertEquals("通知15", ((TextView) notices.listView.getAdapter().getView(notices.listView.getHeaderViewsCount(), null,
				notices.listView).findViewById(R.id.tv_content)).getText().toString());

		// Pulling up from the end loads the 3 earlier notices, for 15 rows.
		GnUsers.pull(notices.refreshListView, true);
		StandInServer.await(() -> rows(notices.listView) == 15);
		// Adapter index 14 is the last of the 15 items, which is the oldest notice, 通知1.
		assertEquals("通知1", Notice(notices.adapter.getItem(14)));
	}

	/**
	 * Reads the text a notice shows, parsed from the JSON content stored in the message.
	 */
	private static String Notice(ChatMessage message) {
		return com.miveto.speedtopic.models.Notice.parse(message.getContent()).content;
	}

	@Test
	public void aProfileShowsItsFieldsAndReportsOrBlocksAfterConfirming() throws Exception {
		String she = GnUsers.signedIn("nickname=晓晓&gender=2&profession=画家&hometown=杭州&birthday=631195200&intro=爱画画");
		// Signs in last, so the profile below is viewed by this user.
		String me = GnUsers.signedIn("nickname=小明&gender=1");
		ProfileActivity profile = Screens.start(ProfileActivity.class,
				ProfileActivity.createIntent(RuntimeEnvironment.getApplication(), Integer.parseInt(she)));
		StandInServer.await(() -> profile.userInfo != null);
		View root = profile.getWindow().getDecorView();
		assertEquals("晓晓", title(profile));
		assertEquals("女", ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());
		assertEquals("1990-01-01", ((TextView) profile.findViewById(R.id.tv_birthday)).getText().toString());
		assertEquals("画家", ((TextView) profile.findViewById(R.id.tv_profession)).getText().toString());
		assertEquals("杭州", ((TextView) profile.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("爱画画", ((TextView) profile.findViewById(R.id.tv_head_intro)).getText().toString());
		profile.findViewById(R.id.img_msg_btn).performClick();
		assertEquals(ChatBaseActivity.class.getName(), GnUsers.nextStarted(profile).getComponent().getClassName());

		// a report asks first: forgetting it sends nothing
		int reports = GnUsers.storeList("reports").length();
		Screens.tap(root, "举报");
		Screens.tapInDialog("骚扰谩骂诽谤");
		// 算了 cancels the confirmation, so no report may be stored for this first attempt.
		Screens.tapInDialog("算了");
		Screens.tap(root, "举报");
		Screens.tapInDialog("骚扰谩骂诽谤");
		Screens.tapInDialog("确定");
		Screens.awaitToast("已拉黑");
		JSONArray all = GnUsers.storeList("reports");
		assertEquals(reports + 1, all.length());
		JSONObject report = all.getJSONObject(reports);
		assertEquals(me, report.getString("uid"));
		// A report on a user is stored with type "1" (a goodnight card's report uses "3").
		assertEquals("1", report.getString("type"));
		assertEquals(she, report.getString("target_id"));
		assertEquals("骚扰谩骂诽谤", report.getString("reason"));
		// The confirmed report also blocks her: a block from this user to her is stored.
		assertTrue(GnUsers.storeList("blocks").toString().contains("\"uid\":\"" + me + "\",\"user_id\":\"" + she + "\""));
	}

	@Test
	public void picturesAreSwipedAndTheShownOneIsSaved() throws Exception {
		ArrayList<String> files = new ArrayList<String>();
		// Three small JPEG files in the cache stand in for the pictures to view.
		for (int i = 0; i < 3; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".jpg");
			android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
				bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			}
			files.add(file.getPath());
		}
		// Opens on the second picture; position follows the pager after the swipe to the third.
		TouchGalleryActivity gallery = Screens.start(TouchGalleryActivity.class, new Intent().putExtra("key_type", 1)
				.putStringArrayListExtra("key_itemList", files).putExtra("key_position", 1));
		Screens.idle(100);
		assertEquals(1, gallery.position);
		((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewer)).setCurrentItem(2);
		Screens.idle(500);
		assertEquals(2, gallery.position);
		Screens.tap(gallery.getWindow().getDecorView(), "保存");
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "speedtopic");
		Screens.awaitToast("图片已保存到" + dir.getPath());
		// Only the picture shown is saved, so the folder holds exactly one file.
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void theTipsScreenShowsTheReasonOrTheMaintenanceTips() throws Exception {
		// false opens the can't-connect view, with its reason block shown.
		UnableActivity unreachable = Screens.start(UnableActivity.class, UnableActivity.newIntent(RuntimeEnvironment.getApplication(), false));
		assertEquals("无法连接服务器", title(unreachable));
		assertEquals(View.VISIBLE, unreachable.reasonLayout.getVisibility());

		UnableActivity maintenance = Screens.start(UnableActivity.class, UnableActivity.newIntent(RuntimeEnvironment.getApplication(), true));
		assertEquals(View.GONE, maintenance.reasonLayout.getVisibility());
		StandInServer.await(() -> maintenance.tipsView.getVisibility() == View.VISIBLE);
		assertEquals(new JSONObject(new String(java.nio.file.Files.readAllBytes(new File("stubs/server/data.json").toPath()), "UTF-8"))
				.getString("boot_tips"), maintenance.tipsView.getText().toString());
		Screens.tap(maintenance.getWindow().getDecorView(), "关闭");
		assertTrue(maintenance.isFinishing());
	}

	@Test
	public void sharingToWeiboAsksTheSignInStandInWhichRefuses() throws Exception {
		ShareWeiboActivity share = Screens.start(ShareWeiboActivity.class, new Intent()
				.putExtra("key_content", "来自「Lin」的晚安祝福").putExtra("key_url", "http://localhost/x"));
		assertEquals("来自「Lin」的晚安祝福", share.contentEdit.getText().toString());
		share.contentEdit.setText("晚安");
		Screens.tap(share.getWindow().getDecorView(), "分享");
		// The edited text, not the passed key_content, is what the share sends.
		assertEquals("晚安", share.shareContent);
		assertEquals("微博授权失败：微博授权不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGameRecommendationsOpenFromTheIntroAndTheAdStandInShowsNone() throws Exception {
		AppIntroGNActivity intro = Screens.start(AppIntroGNActivity.class, new Intent());
		assertEquals("晚安世界", title(intro));
		Screens.tap(intro.getWindow().getDecorView(), "游戏推荐");
		CpAdActivity ads = GnUsers.follow(intro, CpAdActivity.class);
		assertEquals("游戏推荐", title(ads));
		// The recommendations dialog shows on arrival and again after 查看推荐, since nothing is
		// loaded to replace it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Screens.tap(ads.getWindow().getDecorView(), "查看推荐");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ads.findViewById(R.id.ivTopLeftImg).performClick();
		assertTrue(ads.isFinishing());
	}
}
