/*
 * Robolectric tests for the feed screens: the stream on the main screen's topics tab, one user's
 * feed list, feed detail, creating a post with album photos, nearby feeds and the discussions
 * list. Users come from Members and post through StandInServer. Tests start screens with Screens
 * and read lists through Members.texts and Paging. Some tests stall or slow the app's OkHttp
 * client to see what a screen shows before the server answers. Each one puts the client back
 * before its later checks, since the following requests go through that same client.
 */
package com.miveto.speedtopic.ui.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.MediaImages;
import com.miveto.speedtopic.Paging;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.FragmentTopics;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activitys.multiphoto.PhotoWallActivity;
import com.miveto.speedtopic.ui.topic.PhotoAlbumActivity;
import com.miveto.speedtopic.ui.topics.models.FeedComment;

import io.realm.Realm;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	private static MainActivity startMain() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// Waits past the splash, so the tabs exist when feedsOf searches them.
		Screens.awaitSplash(main);
		return main;
	}

	private static TopicsFragmentFeeds feedsOf(MainActivity main) {
		// Walks the main screen's fragments to the topics tab, then that tab's child fragments to
		// the feeds page; fails instead of returning null.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (!(tab instanceof FragmentTopics)) continue;
			for (Fragment page : tab.getChildFragmentManager().getFragments()) {
				if (page instanceof TopicsFragmentFeeds) return (TopicsFragmentFeeds) page;
			}
		}
		throw new AssertionError("no feeds page");
	}

	private static ListView listOf(MainActivity main) {
		return (ListView) feedsOf(main).getView().findViewById(R.id.content_view);
	}

	/**
	 * Opens the type dialog and clicks the entry with the given name; idle(0) then runs the work
	 * the switch posts.
	 */
	private static void chooseType(MainActivity main, String name) {
		main.findViewById(R.id.tv_feeds_type).performClick();
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			if (name.equals(types.getAdapter().getItem(i).toString())) types.performItemClick(null, i, i);
		}
		Screens.idle(0);
	}

	/** Keeps the app's requests unanswered until the returned latch opens: one request holds the one place. */
	private static CountDownLatch holdRequests() throws Exception {
		// The dispatcher runs one request at a time, and one call to /v1/topics is enqueued whose
		// callback blocks after its response arrives. Waiting on holding ensures that call
		// occupies the only slot before the method returns. Every app request queued after it then
		// waits. The caller must count the latch down and then raise maxRequests again.
		final CountDownLatch holding = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		OkHttpClient client = ApiRequest.getInstance().okHttpClient;
		client.dispatcher().setMaxRequests(1);
		client.newCall(new Request.Builder().url("http://localhost:" + StandInServer.PORT + "/v1/topics").build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				holding.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				} finally {
					// The response is closed whether the wait ends by release or by interruption.
					response.close();
				}
			}
		});
		holding.await();
		return release;
	}

	@Test
	public void theStreamShowsItsCachedFirstPageAtOnceAndSwitchesType() throws Exception {
		Members me = Members.signedIn("小林");
		// The text carries the uid so it is unique among posts made by earlier tests.
		String old = "旧动态" + me.uid;
		String oldID = me.post(old);
		MainActivity main = startMain();
		chooseType(main, "时间");
		final ListView list = listOf(main);
		StandInServer.await(() -> Members.texts(list).indexOf(old) == 0);
		// Choosing 时间 is saved in preferences as "normal", which the next start reads back.
		assertEquals("normal", UserSharedPreferencesUtil.UsageState.getString(TopicsFragmentFeeds.KEY_PREF_FEEDS_TYPE));

		// From here the server has fresh but not old, while the cached first page still has old.
		me.call("DELETE", "/v1/feeds/" + oldID, null);
		String fresh = "新动态" + me.uid;
		me.post(fresh);
		// the next start shows the cached page while the server has not answered yet
		CountDownLatch release = holdRequests();
		main = startMain();
		final ListView again = listOf(main);
		// With every request held, the new main screen can only show its saved type label and its
		// cached first row.
		assertEquals("时间", ((TextView) main.findViewById(R.id.tv_feeds_type)).getText().toString());
		assertEquals(old, Members.texts(again).get(0));
		// Releasing the held call and restoring OkHttp's default of 64 lets the queued loads run,
		// after which fresh tops the list and old is gone.
		release.countDown();
		ApiRequest.getInstance().okHttpClient.dispatcher().setMaxRequests(64);
		StandInServer.await(() -> Members.texts(again).indexOf(fresh) == 0 && !Members.texts(again).contains(old));

		// the subscribed topics' feeds: only those of the topic this user subscribes
		me.call("POST", "/v1/topics/3/members", null);
		String inTopic = "话题里的动态" + me.uid;
		me.call("POST", "/v1/feeds", "kind=text&topic_id=3&body=" + java.net.URLEncoder.encode(inTopic, "UTF-8"));
		chooseType(main, "关注");
		StandInServer.await(() -> Members.texts(again).contains(inTopic));
		// fresh was posted to no topic this user subscribes to, so the 关注 view leaves it out.
		assertFalse(Members.texts(again).contains(fresh));
	}

	@Test
	public void oneUsersFeedsAndTheStreamLoadEachPageOnceAlsoAfterAFailedRefresh() throws Exception {
		Members me = Members.signedIn("小林");
		// 21 posts: the first page holds 20, and paging after a failed offline refresh must load
		// the 21st once, so all 21 ids are distinct.
		for (int i = 0; i < 21; i++) me.post("第" + i + "条");
		FeedListActivity feeds = Screens.start(FeedListActivity.class, FeedListActivity.createIntent(RuntimeEnvironment.getApplication(), userOf(me)));
		final ListView list = (ListView) feeds.findViewById(R.id.content_view);
		StandInServer.await(() -> Paging.ids(list).size() == 20);
		Paging.refreshOffline((SwipeRefreshLayout) feeds.findViewById(R.id.refresh_view));
		List<String> ids = Paging.nextPage(list);
		assertEquals(21, ids.size());
		assertEquals(21, new HashSet<>(ids).size());

		MainActivity main = startMain();
		chooseType(main, "时间");
		final ListView stream = listOf(main);
		// Newest first: 第20条 is the last of posts 0 to 20.
		StandInServer.await(() -> Paging.ids(stream).size() == 20 && Members.texts(stream).get(0).equals("第20条"));
		Paging.refreshOffline((SwipeRefreshLayout) feedsOf(main).getView().findViewById(R.id.refresh_view));
		ids = Paging.nextPage(stream);
		// The stream may also hold other tests' feeds, so only the absence of duplicates is
		// checked, not the count.
		assertEquals(new HashSet<>(ids).size(), ids.size());

		// the next start shows the cached first page, and its load fails
		CountDownLatch release = holdRequests();
		main = startMain();
		// cancelAll fails the loads queued behind the held call; the release then lets the held
		// call finish.
		ApiRequest.getInstance().okHttpClient.dispatcher().cancelAll();
		release.countDown();
		ApiRequest.getInstance().okHttpClient.dispatcher().setMaxRequests(64);
		final ListView cached = listOf(main);
		// The view for the last adapter position, taken as the loading row, turns INVISIBLE once
		// the failed load has ended.
		final View loading = cached.getAdapter().getView(cached.getAdapter().getCount() - 1, null, cached);
		StandInServer.await(() -> loading.getVisibility() == View.INVISIBLE);
		// The cached 20 stay after the failure, and paging on from them still gives no duplicates.
		assertEquals(20, Paging.ids(cached).size());
		ids = Paging.nextPage(cached);
		assertEquals(new HashSet<>(ids).size(), ids.size());
	}

	@Test
	public void aPageAskedForBeforeARefreshDoesNotFollowTheFreshFirstPage() throws Exception {
		Members me = Members.signedIn("小林");
		// 45 posts: two pages give 40, and a third page would start at offset 40.
		for (int i = 0; i < 45; i++) me.post("第" + i + "条");
		FeedListActivity feeds = Screens.start(FeedListActivity.class, FeedListActivity.createIntent(RuntimeEnvironment.getApplication(), userOf(me)));
		final ListView list = (ListView) feeds.findViewById(R.id.content_view);
		StandInServer.await(() -> Paging.ids(list).size() == 20);
		assertEquals(40, Paging.nextPage(list).size());
		// the third page is slow to come; meanwhile the list is refreshed
		final CountDownLatch slow = new CountDownLatch(1);
		final CountDownLatch came = new CountDownLatch(1);
		OkHttpClient online = ApiRequest.getInstance().okHttpClient;
		// Only the request with offset=40, the third page, waits for slow; came opens once that
		// request has run, even if the wait was interrupted.
		ApiRequest.getInstance().okHttpClient = online.newBuilder().addInterceptor(chain -> {
			if (!"40".equals(chain.request().url().queryParameter("offset"))) return chain.proceed(chain.request());
			try {
				slow.await();
				return chain.proceed(chain.request());
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				came.countDown();
			}
		}).build();
		try {
			// Scrolling to the end asks for the third page, which hangs; the pull meanwhile
			// reloads the first page, so the list drops back to 20.
			Paging.scrollToEnd(list);
			Paging.pull((SwipeRefreshLayout) feeds.findViewById(R.id.refresh_view));
			StandInServer.await(() -> Paging.ids(list).size() == 20);
			// After the old page is let through, the test waits for its request to finish, sleeps
			// 300 ms so the answer can reach the main looper, and idles to run it.
			slow.countDown();
			came.await();
			Thread.sleep(300);
			Screens.idle(0);
		} finally {
			// The shared client is restored even if a wait fails.
			ApiRequest.getInstance().okHttpClient = online;
		}
		// The late page must be dropped: the list stays at 20, and a fresh nextPage gives 40. With
		// 45 posts newest first, index 0 is 第44条 and index 20 is 第24条.
		assertEquals(20, Paging.ids(list).size());
		assertEquals(40, Paging.nextPage(list).size());
		assertEquals("第24条", Members.texts(list).get(20));
	}

	@Test
	public void nearbyFeedsComeNearestFirstWithTheirDistance() throws Exception {
		// A last known GPS fix at 31.23, 121.47 for the app to read as the current position.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Members me = Members.signedIn("小林");
		// far is 0.1 degrees of latitude from here and near is 0.01; the post with no position
		// must be left out.
		me.call("POST", "/v1/feeds", "kind=text&body=far" + me.uid + "&latitude=31.33&longitude=121.47");
		me.call("POST", "/v1/feeds", "kind=text&body=near" + me.uid + "&latitude=31.24&longitude=121.47");
		me.post("nowhere" + me.uid);
		MainActivity main = startMain();
		chooseType(main, "附近");
		final ListView list = listOf(main);
		StandInServer.await(() -> Members.texts(list).contains("far" + me.uid));
		List<String> texts = Members.texts(list);
		assertTrue(texts.indexOf("near" + me.uid) >= 0 && texts.indexOf("near" + me.uid) < texts.indexOf("far" + me.uid));
		assertFalse(texts.contains("nowhere" + me.uid));
		// Rows are offset by the header views when the Feed is fetched by position.
		Feed near = (Feed) list.getItemAtPosition(list.getHeaderViewsCount() + texts.indexOf("near" + me.uid));
		// The distance kept on the near feed is expected to be 1.1 within 0.001.
		assertEquals(1.1, near.realmGet$distance(), 0.001);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPostWithPhotosPickedFromAnAlbumAppearsAtTheTopOfTheStream() throws Exception {
		// Camera gets a then b, and Screenshots gets c last, so Screenshots holds the newest
		// photo.
		MediaImages.install();
		MediaImages.add("Camera", "a.jpg");
		MediaImages.add("Camera", "b.jpg");
		MediaImages.add("Screenshots", "c.jpg");
		Members me = Members.signedIn("小美");
		MainActivity main = startMain();
		feedsOf(main).getView().findViewById(R.id.img_create_btn).performClick();
		// The create screen is started for a result; forResult keeps its request code for
		// delivering the result at the end.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		Intent createIntent = forResult.intent;
		ActivityController<CreateFeedActivity> createController = Robolectric.buildActivity(CreateFeedActivity.class, createIntent).setup();
		CreateFeedActivity create = createController.get();
		// nothing to post yet
		assertFalse(create.findViewById(R.id.tvNavRight).isEnabled());

		ViewGroup previews = (ViewGroup) create.findViewById(R.id.layout_img_preview);
		// The last child of the preview row starts the photo wall.
		previews.getChildAt(previews.getChildCount() - 1).performClick();
		ActivityController<PhotoWallActivity> wallController = Robolectric.buildActivity(PhotoWallActivity.class,
				shadowOf(create).getNextStartedActivity()).setup();
		PhotoWallActivity wall = wallController.get();
		final GridView grid = (GridView) wall.findViewById(R.id.photo_wall_grid);
		// All three photos show in the recent view.
		StandInServer.await(() -> grid.getAdapter().getCount() == 3);

		// to the albums, and into the Camera album
		wall.findViewById(R.id.ivNavLeft).performClick();
		PhotoAlbumActivity albums = (PhotoAlbumActivity) Screens.follow(wall);
		ListView albumList = (ListView) albums.findViewById(R.id.select_img_listView);
		assertEquals(3, albumList.getAdapter().getCount());
		// after the latest photos, the albums by their newest photo: Screenshots, then Camera
		albumList.performItemClick(null, 2, 2);
		// The wall is reused: the album screen's intent is delivered to it through onNewIntent.
		wallController.newIntent(shadowOf(albums).getNextStartedActivity());
		assertEquals("Camera", ((TextView) wall.findViewById(R.id.tvNavTitle)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		// The cells are built straight from the adapter, and clicking them selects the two Camera
		// photos.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		wall.findViewById(R.id.tvNavRight).performClick();

		// the wall goes back to the one create screen, which takes the photos
		Intent back = shadowOf(wall).getNextStartedActivity();
		assertEquals(CreateFeedActivity.class.getName(), back.getComponent().getClassName());
		// CreateFeedActivity is declared singleTop, so the wall's start is delivered to the
		// existing create screen through newIntent; the preview row then has 3 children.
		ActivityInfo info = create.getPackageManager().getActivityInfo(back.getComponent(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
		createController.newIntent(back);
		assertEquals(3, previews.getChildCount());

		String text = "周末的照片" + me.uid;
		((EditText) create.findViewById(R.id.edt_input)).setText(text);
		create.findViewById(R.id.tvNavRight).performClick();
		// Posting finishes the create screen with RESULT_OK once the server has accepted it.
		StandInServer.await(create::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// (the wall's start of the same screen hides the request from receiveResult)
		shadowOf(main).callOnActivityResult(forResult.requestCode, shadowOf(create).getResultCode(), null);
		final ListView list = listOf(main);
		StandInServer.await(() -> Members.texts(list).indexOf(text) == 0);
		// The new feed tops the list with two image attachments; the store confirms the owner, the
		// two attachments and that the first file is served.
		Feed top = (Feed) list.getItemAtPosition(list.getHeaderViewsCount());
		assertEquals(2, top.realmGet$imageAttachments().size());
		JSONObject stored = Members.storedFeed(top.realmGet$feedID());
		assertEquals(me.uid, stored.getString("uid"));
		JSONArray attachments = stored.getJSONArray("attachments");
		assertEquals(2, attachments.length());
		assertNotNull(StandInServer.get("/files/" + attachments.getJSONObject(0).getString("file")));
	}

	/**
	 * A User built in memory with the member's id and nickname, as passed to
	 * FeedListActivity.createIntent.
	 */
	private static User userOf(Members member) {
		User user = new User();
		user.realmSet$userID(member.uid);
		user.realmSet$nickname(member.nickname);
		return user;
	}

	/** One user's feeds, and the first opened to its detail. */
	private static FeedDetailActivity openFirstFeedOf(Members author) throws Exception {
		FeedListActivity feeds = Screens.start(FeedListActivity.class, FeedListActivity.createIntent(RuntimeEnvironment.getApplication(), userOf(author)));
		// The list's title is the author's nickname followed by " 的动态".
		assertEquals(author.nickname + " 的动态", ((TextView) feeds.findViewById(R.id.tvNavTitle)).getText().toString());
		final ListView list = (ListView) feeds.findViewById(R.id.content_view);
		StandInServer.await(() -> Members.texts(list).size() > 0);
		// Positions count header views, so the first feed sits at getHeaderViewsCount().
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, first);
		return (FeedDetailActivity) Screens.follow(feeds);
	}

	private static List<FeedComment> commentsOf(FeedDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.content_view);
		List<FeedComment> comments = new ArrayList<>();
		// Keeps only the FeedComment rows, skipping the feed itself and any other rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof FeedComment) comments.add((FeedComment) list.getItemAtPosition(i));
		}
		return comments;
	}

	@Test
	public void aReaderSeesOneUsersFeedsAndCommentsAndRepliesToAComment() throws Exception {
		Members author = Members.registered("阿杰");
		String feedID = author.post("今天去爬山了");
		author.post("晚上吃火锅");
		author.call("POST", "/v1/feeds/" + feedID + "/comments", "content=" + java.net.URLEncoder.encode("风景怎么样", "UTF-8"));
		Members.signedIn("小周");

		FeedListActivity feeds = Screens.start(FeedListActivity.class, FeedListActivity.createIntent(RuntimeEnvironment.getApplication(), userOf(author)));
		final ListView list = (ListView) feeds.findViewById(R.id.content_view);
		// Newest first, so the first-posted feed is the second row.
		StandInServer.await(() -> Members.texts(list).size() == 2);
		assertEquals("晚上吃火锅", Members.texts(list).get(0));
		int second = list.getHeaderViewsCount() + 1;
		list.performItemClick(null, second, second);
		final FeedDetailActivity detail = (FeedDetailActivity) Screens.follow(feeds);
		StandInServer.await(() -> commentsOf(detail).size() == 1);
		assertEquals("风景怎么样", commentsOf(detail).get(0).textContent);

		ListView comments = (ListView) detail.findViewById(R.id.content_view);
		// Tapping the author's comment sets the hint to reply to 阿杰.
		int row = comments.getHeaderViewsCount();
		comments.performItemClick(null, row, row);
		EditText input = (EditText) detail.findViewById(R.id.et_input);
		assertEquals("回复：阿杰", input.getHint().toString());
		input.setText("很美");
		detail.findViewById(R.id.tv_send).performClick();
		StandInServer.await(() -> commentsOf(detail).size() == 2);
		// After sending, the hint goes back to 评论.
		assertEquals("评论", input.getHint().toString());
		// The reply is stored as the second comment, with reply_uid set to the author.
		JSONObject reply = Members.storedFeed(feedID).getJSONArray("comments").getJSONObject(1);
		assertEquals("很美", reply.getString("text"));
		assertEquals(author.uid, reply.getString("reply_uid"));
	}

	@Test
	public void aUserLikesAndUnlikesReportsAndDeletesTheirFeed() throws Exception {
		Members me = Members.signedIn("小林");
		String feedID = me.post("要删掉的动态");
		FeedDetailActivity detail = openFirstFeedOf(me);
		View like = detail.findViewById(R.id.img_like_btn);
		like.performClick();
		// The first tap adds the like and the second removes it; both are checked in the store.
		StandInServer.await(() -> Members.storedFeed(feedID).getJSONArray("likes").length() == 1);
		assertEquals("1 个赞", ((TextView) detail.findViewById(R.id.tv_loves)).getText().toString());
		like.performClick();
		StandInServer.await(() -> Members.storedFeed(feedID).getJSONArray("likes").length() == 0);

		detail.findViewById(R.id.layout_more_ctrl).performClick();
		Screens.tapInDialog("广告");
		// The report for 广告 is found in the store with reason_type 1; the match depends on the key
		// order in the stored JSON.
		StandInServer.await(() -> new JSONObject(StandInServer.get("/_store")).getJSONArray("reports").toString()
				.contains("\"target_id\":\"" + feedID + "\",\"reason_type\":1"));

		// Delete asks for confirmation; after 确定 the screen finishes and the store no longer has
		// the feed.
		detail.findViewById(R.id.img_del_btn).performClick();
		Screens.tapInDialog("确定");
		StandInServer.await(detail::isFinishing);
		assertNull(Members.storedFeed(feedID));
	}

	@Test
	public void anotherUsersFeedCannotBeDeletedAndAFailedLikeIsToldOf() throws Exception {
		Members other = Members.registered("阿杰");
		String feedID = other.post("别人的动态");
		Members.signedIn("小周");
		FeedDetailActivity detail = openFirstFeedOf(other);
		assertEquals(View.GONE, detail.findViewById(R.id.img_del_btn).getVisibility());
		// The server itself answers 403 to a delete sent with the reader's token.
		assertEquals(403, deleteStatus(feedID));
		// the feed is gone meanwhile: the like fails
		other.call("DELETE", "/v1/feeds/" + feedID, null);
		detail.findViewById(R.id.img_like_btn).performClick();
		Screens.awaitToast("操作异常");
	}

	private static int deleteStatus(String feedID) throws Exception {
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
				"http://localhost:" + StandInServer.PORT + "/v1/feeds/" + feedID).openConnection();
		connection.setRequestMethod("DELETE");
		// The token is the app's saved one, that of the signed-in reader.
		connection.setRequestProperty("Authorization", "Token " + UserSharedPreferencesUtil.getInstance().getAccessToken());
		return connection.getResponseCode();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFeedPhotoOpensFullSize() throws Exception {
		Members me = Members.signedIn("小美");
		String path = MediaImages.add("Camera", "full.jpg");
		// Uploads through the app's own ApiRequest; success puts the attachment id into the
		// one-slot array, and failure leaves it null, so the wait cannot pass.
		final String[] uploaded = new String[1];
		ApiRequest.tryUploadAttachment(new com.miveto.speedtopic.core.network.UploadAttachment("feed", path,
				com.miveto.speedtopic.core.network.FileExtension.JPEG, "{}"), new ApiRequest.UploadAttachmentCallBack() {
			@Override
			public void onFailure(int errorCode, String errorMessage, String description) {
			}

			@Override
			public void onSuccess(com.miveto.speedtopic.core.network.UploadedAttachment attachment) {
				uploaded[0] = attachment.ID;
			}
		});
		StandInServer.await(() -> uploaded[0] != null);
		// The feed refers to the uploaded attachment by id in a JSON array.
		me.call("POST", "/v1/feeds", "kind=image&attachments=" + java.net.URLEncoder.encode("[{\"id\":\"" + uploaded[0] + "\"}]", "UTF-8"));

		FeedDetailActivity detail = openFirstFeedOf(me);
		ImageView picture = (ImageView) detail.findViewById(R.id.img_picture);
		picture.performClick();
		// The popup checked is the latest one the application has shown.
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
	}

	@Test
	public void theDiscussionsOneTakesPartInShowUnreadMarksThatClearWhenRead() throws Exception {
		// a new phone: no discussions kept yet
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		// Every FeedConversation in the default Realm is deleted in one transaction, so only this
		// test's discussion can show.
		for (FeedConversation kept : realm.where(FeedConversation.class).findAll()) kept.deleteFromRealm();
		realm.commitTransaction();
		realm.close();
		Members me = Members.signedIn("小林");
		Members other = Members.registered("阿杰");
		String feedID = me.post("周末去哪儿玩");
		other.call("POST", "/v1/feeds/" + feedID + "/comments", "content=" + java.net.URLEncoder.encode("去海边", "UTF-8"));

		FeedConversationActivity discussions = Screens.start(FeedConversationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FeedConversationActivity.class));
		final ListView list = (ListView) discussions.findViewById(R.id.content_view);
		// Waits until the adapter has rows beyond its footers.
		StandInServer.await(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周末去哪儿玩", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("阿杰: 去海边", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		// The discussion shows the feed's text, the other user's comment and the unread mark.
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_red_point).getVisibility());

		// Opening the discussion marks it read on the server, stored as readed true for this user
		// and feed.
		list.performItemClick(null, 0, 0);
		Screens.follow(discussions);
		StandInServer.await(() -> new JSONObject(StandInServer.get("/_store")).getJSONArray("feed_conversations").toString()
				.contains("\"uid\":\"" + me.uid + "\",\"feed_id\":\"" + feedID + "\",\"readed\":true"));
		// After idling, the row is built again from the adapter, and the mark must now be gone.
		Screens.idle(1000);
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.img_red_point).getVisibility());
	}

	@Test
	public void aFeedWithoutItsAuthorDoesNotShowTheAuthorOfTheRowBefore() throws Exception {
		// The adapter is checked on its own: row 0 has a creator named 阿杰 and row 1 has none.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		Feed known = new Feed();
		User author = new User();
		author.realmSet$userID("7");
		author.realmSet$nickname("阿杰");
		known.realmSet$creator(author);
		List<Feed> feeds = new ArrayList<>();
		feeds.add(known);
		feeds.add(new Feed());
		com.miveto.speedtopic.ui.topics.adapters.FeedAdapter adapter = new com.miveto.speedtopic.ui.topics.adapters.FeedAdapter(activity, feeds);
		View row = adapter.getView(0, null, list);
		TextView name = (TextView) row.findViewById(R.id.tv_name);
		assertTrue(name.getText().toString().contains("阿杰"));
		// Row 1 reuses row 0's view as convertView, and the name left there must be cleared to "".
		assertEquals(row, adapter.getView(1, row, list));
		assertEquals("", name.getText().toString());
	}
}
