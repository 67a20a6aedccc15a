package com.miveto.speedtopic.ui.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.miveto.speedtopic.Paging;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.realms.OfflineJSON;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.realms.TopicHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.FragmentTopics;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.activitys.CommonWebActivity;
import com.miveto.speedtopic.ui.topics.models.RecommendTopic;

import io.realm.Realm;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

	@Before
	public void setUp() throws Exception {
		// The server must be running before any test, because every screen loads its lists from
		// it.
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	/** The pages the discover screen cached stay with this test (the app's store lives as long as the process). */
	@After
	public void tearDown() {
		// Realm writes need an open transaction, so the deletes sit between beginTransaction and
		// commitTransaction. Without this cleanup, the next test's screens could read cached pages
		// instead of the server's replies.
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		for (OfflineJSON cached : realm.where(OfflineJSON.class).findAll()) cached.deleteFromRealm();
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Depth-first search through a fragment list and each fragment's child fragments. A parent is
	 * checked before its children, and the first instance of the type in that order is returned,
	 * or null if none matches. This is how TopicsFragmentTopics is reached inside FragmentTopics'
	 * pager.
	 */
	private static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
		for (Fragment fragment : fragments) {
			if (type.isInstance(fragment)) return type.cast(fragment);
			T inner = fragment(fragment.getChildFragmentManager().getFragments(), type);
			if (inner != null) return inner;
		}
		return null;
	}

	/**
	 * Empties the activity's queue of started intents and returns their short class names. The
	 * shadow hands them back newest first, so inserting each at index 0 leaves them in the order
	 * the screens were started. A later call sees only intents started after this one.
	 */
	private static List<String> started(Activity from) {
		List<String> names = new ArrayList<>();
		// the latest first
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) names.add(0, next.getComponent().getShortClassName());
		return names;
	}

	@Test
	public void discoverShowsRecommendedTopicsBySectionAndACarouselThatOpensWhatEachEntryNames() throws Exception {
		Members me = Members.signedIn("小林");
		me.post("一条热门动态");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.awaitSplash(main);
		((ViewPager) fragment(main.getSupportFragmentManager().getFragments(), FragmentTopics.class).getView().findViewById(R.id.viewPager)).setCurrentItem(1);
		// Lets the tab switch settle so the discover page's fragment and view exist before the
		// search below.
		Screens.idle(0);
		View page = fragment(main.getSupportFragmentManager().getFragments(), TopicsFragmentTopics.class).getView();
		final ListView list = (ListView) page.findViewById(R.id.content_view);
		// Rows beyond the header and footer views mean the server's topics have arrived.
		StandInServer.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Adapter positions include the header views, so the first content row sits at the header
		// count.
		int first = list.getHeaderViewsCount();
		RecommendTopic section = (RecommendTopic) list.getItemAtPosition(first);
		assertTrue(section.isTitle);
		assertEquals(TopicsAPI.TopicsType.Choicest, section.topicsType);
		assertEquals("今天的心情", ((RecommendTopic) list.getItemAtPosition(first + 1)).topic.realmGet$name());
		// A topic row opens TopicFeedsActivity. The section title's "more" button, on a freshly
		// inflated title view, then opens TopicListActivity; the assert expects them in that
		// order.
		list.performItemClick(null, first + 1, first + 1);
		list.getAdapter().getView(first, null, list).findViewById(R.id.tv_section_more).performClick();
		assertEquals(java.util.Arrays.asList(".ui.topics.TopicFeedsActivity", ".ui.topics.TopicListActivity"), started(main));

		// the carousel's four entries: a topic list, a topic, the hottest feed, a web page
		final ViewPager carousel = (ViewPager) page.findViewById(R.id.viewpager_recommend);
		// Holds only once the adapter hands back the same view for positions 0 and 4 and different
		// views at 2 and 3. That is, it cycles over the four entries named above.
		StandInServer.await(() -> carousel.getAdapter() != null && pageOf(carousel, 0) == pageOf(carousel, 4)
				&& pageOf(carousel, 0) != pageOf(carousel, 2) && pageOf(carousel, 0) != pageOf(carousel, 3));
		for (int i = 0; i < 4; i++) pageOf(carousel, i).performClick();
		// Peeked before started() drains the queue, so the web intent can still be used to launch
		// CommonWebActivity.
		Intent web = shadowOf(main).peekNextStartedActivity();
		assertEquals(java.util.Arrays.asList(".ui.topics.TopicListActivity", ".ui.topics.TopicFeedsActivity",
				".ui.topics.FeedDetailActivity", ".ui.activitys.CommonWebActivity"), started(main));
		CommonWebActivity webPage = Screens.start(CommonWebActivity.class, web);
		assertEquals("http://localhost:" + StandInServer.PORT + "/files/about.html",
				shadowOf((WebView) webPage.findViewById(R.id.webview)).getLastLoadedUrl());
		// refresh stops a loading page, and a second tap reloads it
		WebView webView = (WebView) webPage.findViewById(R.id.webview);
		// Progress 50 marks the page as still loading. The first tap on refresh stops it, the
		// second reloads, so exactly one reload is counted.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
		webPage.findViewById(R.id.layout_reflesh).performClick();
		webPage.findViewById(R.id.layout_reflesh).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		// the page and each picture, shown once swiped to, ship with the stand-in
		assertTrue(StandInServer.get("/files/about.html").contains("<title>关于 SpeedTopic</title>"));
		// Each step moves one page without animation and waits until that page's picture has a
		// drawable, so all four pictures must be served.
		for (int i = 0; i < 4; i++) {
			carousel.setCurrentItem(carousel.getCurrentItem() + 1, false);
			final ImageView image = (ImageView) pageOf(carousel, carousel.getCurrentItem()).findViewById(R.id.img_viewpager);
			StandInServer.await(() -> image.getDrawable() != null);
		}
	}

	@Test
	public void aTopicsTabsLoadEachPageOnceAlsoAfterAFailedRefresh() throws Exception {
		Members other = Members.registered("阿杰");
		// Twenty-one feeds and twenty-one members give each tab a full first page of 20 plus one
		// row on the next.
		for (int i = 0; i < 21; i++) {
			other.call("POST", "/v1/feeds", "kind=text&topic_id=1&body=p" + i);
			Members.registered("成员" + i).call("POST", "/v1/topics/1/members", null);
		}
		Members.signedIn("小林");
		TopicFeedsActivity topic = openTopic(TopicsAPI.TopicsType.Choicest, "今天的心情");
		ViewPager pager = (ViewPager) topic.findViewById(R.id.viewPager);
		Class<?>[] tabs = { TopicFeedsFragmentNew.class, TopicFeedsFragmentHot.class, TopicFeedsFragmentMembers.class };
		for (int tab = 0; tab < tabs.length; tab++) {
			pager.setCurrentItem(tab);
			View page = fragment(topic.getSupportFragmentManager().getFragments(), tabs[tab].asSubclass(Fragment.class)).getView();
			final ListView list = (ListView) page.findViewById(R.id.content_view);
			// The first page holds 20 ids before the refresh is tried.
			StandInServer.await(() -> Paging.ids(list).size() == 20);
			// A refresh whose request fails must leave the tab's paging state able to fetch the
			// next page once.
			Paging.refreshOffline((SwipeRefreshLayout) page.findViewById(R.id.refresh_view));
			List<String> ids = Paging.nextPage(list);
			// A set of the same size means no id repeats; the message names the tab that failed.
			assertEquals(tabs[tab].getSimpleName(), new HashSet<>(ids).size(), ids.size());
		}
	}

	@Test
	public void aTopicListKeepsItsTypeWhenRecreatedAndLoadsEachPageOnce() throws Exception {
		// The shipped topics are kept apart from the copy below, so they can be restored
		// afterwards.
		JSONArray shipped = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray("topics");
		JSONArray topics = new JSONArray(shipped.toString());
		// Twenty-one "distance" topics make one full page of 20 plus one.
		for (int i = 0; i < 21; i++) {
			topics.put(new JSONObject().put("id", "near" + i).put("name", "附近" + i).put("description", "").put("icon", "")
					.put("types", new JSONArray().put("distance")).put("gender_limit", 0));
		}
		// Replaces the server's topics with the shipped ones plus the new distance topics.
		StandInServer.post("/_data", "topics=" + URLEncoder.encode(topics.toString(), "UTF-8"));
		try {
			// setup() runs the activity to resumed; recreate() then rebuilds it, so the type must
			// survive through saved state.
			ActivityController<TopicListActivity> controller = Robolectric.buildActivity(TopicListActivity.class,
					TopicListActivity.createIntent(RuntimeEnvironment.getApplication(), TopicsAPI.TopicsType.Distance)).setup();
			// turned: the screen is made again from its saved state
			controller.recreate();
			TopicListActivity list = controller.get();
			assertFalse(list.isFinishing());
			assertEquals("附近人参与", ((TextView) list.findViewById(R.id.tvNavTitle)).getText().toString());
			final ListView rows = (ListView) list.findViewById(R.id.content_view);
			StandInServer.await(() -> names(rows).size() == 20);
			// 20 from the first page plus 1 from the next gives 21, with none loaded twice.
			assertEquals(21, Paging.nextPage(rows).size());
		} finally {
			// Restored in finally so later tests see the shipped topics even when an assert here
			// fails.
			StandInServer.post("/_data", "topics=" + URLEncoder.encode(shipped.toString(), "UTF-8"));
		}
	}

	private static View pageOf(ViewPager carousel, int position) {
		// Returns the page view the adapter made for a position, used to compare views and to tap
		// entries.
		return (View) carousel.getAdapter().instantiateItem(carousel, position);
	}

	@Test
	public void allTopicsOfATypeAreListedAndLoadingMoreAddsNoneTwice() throws Exception {
		TopicListActivity topics = Screens.start(TopicListActivity.class,
				TopicListActivity.createIntent(RuntimeEnvironment.getApplication(), TopicsAPI.TopicsType.Choicest));
		final ListView list = (ListView) topics.findViewById(R.id.content_view);
		// The shipped data holds two Choicest topics.
		StandInServer.await(() -> names(list).size() == 2);
		assertEquals(java.util.Arrays.asList("今天的心情", "周末去哪儿"), names(list));
		// scrolled to the end: the next page, which is empty
		final View loading = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// An idle scroll state at the list's end starts loading the next page. The footer shows
		// while it loads and hides once the empty page arrives, leaving the count at 2.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.VISIBLE, loading.getVisibility());
		StandInServer.await(() -> loading.getVisibility() == View.INVISIBLE);
		assertEquals(2, names(list).size());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Only Topic items count, so header, footer and any other rows are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Topic) names.add(((Topic) list.getItemAtPosition(i)).realmGet$name());
		}
		return names;
	}

	/** The topic list of a type, and its topic of this name opened. */
	private static TopicFeedsActivity openTopic(TopicsAPI.TopicsType type, String name) throws Exception {
		TopicListActivity topics = Screens.start(TopicListActivity.class, TopicListActivity.createIntent(RuntimeEnvironment.getApplication(), type));
		final ListView list = (ListView) topics.findViewById(R.id.content_view);
		StandInServer.await(() -> names(list).contains(name));
		// The topic's index among the names is shifted by the header count to get its adapter
		// position.
		int row = list.getHeaderViewsCount() + names(list).indexOf(name);
		list.performItemClick(null, row, row);
		final TopicFeedsActivity topic = (TopicFeedsActivity) Screens.follow(topics);
		// The bottom actions become visible once the topic has loaded, so callers can tap
		// subscribe and post.
		StandInServer.await(() -> topic.findViewById(R.id.layout_bottom_actions).getVisibility() == View.VISIBLE);
		return topic;
	}

	private static ListView listOf(TopicFeedsActivity topic, Class<? extends Fragment> tab) {
		return (ListView) fragment(topic.getSupportFragmentManager().getFragments(), tab).getView().findViewById(R.id.content_view);
	}

	@Test
	public void aTopicShowsItsNewestAndHotFeedsAndMembersAndIsSubscribedAndPostedTo() throws Exception {
		Members other = Members.registered("阿杰");
		// 海边 is posted first and 山里 second, so newest shows 山里 first.
		String liked = other.call("POST", "/v1/feeds", "kind=text&topic_id=2&body=" + java.net.URLEncoder.encode("海边", "UTF-8")).getString("id");
		other.call("POST", "/v1/feeds", "kind=text&topic_id=2&body=" + java.net.URLEncoder.encode("山里", "UTF-8"));
		// Three likes make 海边 the first hot feed despite being older.
		for (int i = 0; i < 3; i++) Members.registered("赞" + i).call("POST", "/v1/feeds/" + liked + "/likes", null);
		Members me = Members.signedIn("小林");

		final TopicFeedsActivity topic = openTopic(TopicsAPI.TopicsType.Updated, "周末去哪儿");
		final TextView cared = (TextView) topic.findViewById(R.id.tv_cared_btn);
		// Before subscribing the button reads 关注.
		assertEquals("关注", cared.getText().toString());
		final ListView newest = listOf(topic, TopicFeedsFragmentNew.class);
		StandInServer.await(() -> Members.texts(newest).size() > 1);
		assertEquals("山里", Members.texts(newest).get(0));
		ViewPager pager = (ViewPager) topic.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		final ListView hot = listOf(topic, TopicFeedsFragmentHot.class);
		StandInServer.await(() -> Members.texts(hot).size() > 1);
		assertEquals("海边", Members.texts(hot).get(0));

		cared.performClick();
		StandInServer.await(() -> "已关注".equals(cared.getText().toString()));
		Realm realm = Realm.getDefaultInstance();
		// Subscribing stores the topic locally.
		assertNotNull(TopicHelper.topicWithTopicID("2", realm));
		pager.setCurrentItem(2);
		final ListView members = listOf(topic, TopicFeedsFragmentMembers.class);
		StandInServer.await(() -> members.getAdapter().getCount() > members.getHeaderViewsCount() + members.getFooterViewsCount());
		// The subscriber appears as the first member row, right after the headers.
		assertEquals(me.uid, ((User) members.getItemAtPosition(members.getHeaderViewsCount())).realmGet$userID());
		cared.performClick();
		StandInServer.await(() -> "关注".equals(cared.getText().toString()));
		// Unsubscribing removes the local record, and the server's member list no longer holds
		// this uid.
		assertNull(TopicHelper.topicWithTopicID("2", realm));
		realm.close();
		assertFalse(new JSONObject(StandInServer.get("/_store")).getJSONArray("topic_members").toString().contains("\"uid\":\"" + me.uid + "\""));

		// a post in the topic shows first among its newest
		topic.findViewById(R.id.tv_chat_btn).performClick();
		// The post screen is started for a result, which the topic needs to refresh its newest
		// tab.
		ShadowActivity.IntentForResult forResult = shadowOf(topic).getNextStartedActivityForResult();
		CreateFeedActivity create = Screens.start(CreateFeedActivity.class, forResult.intent);
		((EditText) create.findViewById(R.id.edt_input)).setText("去露营");
		create.findViewById(R.id.tvNavRight).performClick();
		StandInServer.await(create::isFinishing);
		// Hands the post screen's result code back to the topic screen.
		shadowOf(topic).receiveResult(forResult.intent, shadowOf(create).getResultCode(), null);
		// The result switches the pager back to the newest tab, even though it was on members.
		assertEquals(0, pager.getCurrentItem());
		StandInServer.await(() -> "去露营".equals(Members.texts(newest).get(0)));
		// The server's record of the new top feed carries topic 2.
		assertEquals("2", Members.storedFeed(((com.miveto.speedtopic.realms.Feed) newest.getItemAtPosition(newest.getHeaderViewsCount())).realmGet$feedID())
				.getString("topic_id"));
	}

	@Test
	public void aTouristIsAskedToLogInToSubscribe() throws Exception {
		// A gender is set for the tourist, and no member signs in, so subscribing needs a login.
		TouristInfoKeeper.getInstance().setGender(1);
		TopicFeedsActivity topic = openTopic(TopicsAPI.TopicsType.Hot, "晚安故事");
		topic.findViewById(R.id.tv_cared_btn).performClick();
		Screens.tapInDialog("确定");
		// Confirming the dialog opens LoginActivity, and the button stays 关注 because nothing was
		// subscribed.
		assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
		assertEquals("关注", ((TextView) topic.findViewById(R.id.tv_cared_btn)).getText().toString());
	}

	@Test
	public void aCarouselOfOneEntryShowsItOnTheCurrentPage() throws Exception {
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager carousel = new ViewPager(activity);
		activity.setContentView(carousel);
		JSONObject entry = new JSONObject().put("img", "files/carousel1.png").put("page_id", 100);
		carousel.setAdapter(new com.miveto.speedtopic.ui.topics.adapters.DiscoverViewpagerAdapter(activity,
				java.util.Collections.singletonList(com.miveto.speedtopic.ui.topics.models.DiscoverViewpagerInfo.parse(entry))));
		// A position far beyond the single entry must still show that entry.
		carousel.setCurrentItem(1000);
		Screens.idle(100);
		View shown = carousel.getChildAt(0);
		assertTrue(shown.getWidth() > 0);
		// The shown page is laid out where the pager has scrolled to, not off screen.
		assertEquals(carousel.getScrollX(), shown.getLeft());
	}

	@Test
	public void theDiscoverPageStopsItsCarouselWithItsViewAndFillsANewView() throws Exception {
		Members.signedIn("小林");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.awaitSplash(main);
		((ViewPager) fragment(main.getSupportFragmentManager().getFragments(), FragmentTopics.class).getView().findViewById(R.id.viewPager)).setCurrentItem(1);
		Screens.idle(0);
		TopicsFragmentTopics topics = fragment(main.getSupportFragmentManager().getFragments(), TopicsFragmentTopics.class);
		final ViewPager carousel = (ViewPager) topics.getView().findViewById(R.id.viewpager_recommend);
		StandInServer.await(() -> carousel.getAdapter() != null);

		// Detaching destroys the page's view, which must stop the carousel's timer.
		topics.getFragmentManager().beginTransaction().detach(topics).commitNow();
		int shown = carousel.getCurrentItem();
		// Eleven seconds pass with the current item unchanged.
		Screens.idle(11000);
		assertEquals(shown, carousel.getCurrentItem());

		// Attaching builds a new view, and a new carousel and list must be filled from the server.
		topics.getFragmentManager().beginTransaction().attach(topics).commitNow();
		Screens.idle(0);
		final ListView list = (ListView) topics.getView().findViewById(R.id.content_view);
		final ViewPager again = (ViewPager) topics.getView().findViewById(R.id.viewpager_recommend);
		StandInServer.await(() -> list.getAdapter() != null && again.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// and turns its pages again
		StandInServer.await(() -> {
			Screens.idle(1000);
			return again.getCurrentItem() > 1000;
		});
	}
}
