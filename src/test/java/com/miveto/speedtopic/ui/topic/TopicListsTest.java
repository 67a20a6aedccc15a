/*
 * Robolectric tests for the topic lists: the hot topics fragment, the category fragment, the
 * category picker screen and the signed-in user's own topics. Fragments are attached to a bare
 * FragmentActivity by host. Topics are made with TopicUsers on the StandInServer, and each list is
 * then polled through count until the expected number of rows arrives. Paging is driven with
 * TopicUsers.pull: pulling up loads the next page of 20, and pulling down reloads the first page.
 */
package com.miveto.speedtopic.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;
import com.miveto.speedtopic.ui.topics.TopicFeedsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicListsTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	/** The fragment in a plain host activity. */
	private static FragmentActivity host(Fragment fragment) {
		// commitNow attaches the fragment synchronously, so its views and list exist when host
		// returns.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	private static int count(ListView list) {
		// Gives -1 while no adapter is set, so a wait for 0 rows cannot pass before the list has
		// loaded.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Taps the row of the list that shows the text. */
	private static void tapRow(ListView list, String text) {
		// Only the visible rows are searched; the tapped position is the first visible position
		// plus the child index. If no row shows the text, the test fails with an AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.contentEquals(((android.widget.TextView) list.getChildAt(i)).getText())) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static TopicInfo item(ListView list, int position) {
		return (TopicInfo) list.getAdapter().getItem(position);
	}

	@Test
	public void hotTopicsRefreshPageAndOpen() throws Exception {
		TopicUsers author = TopicUsers.registered("阿明").signIn();
		for (int i = 1; i <= 21; i++) author.post("话题" + i, "1");
		// total counts every feed in the store, including those of earlier tests, so the second
		// page expects min(total, 40) rows.
		final int total = TopicUsers.store().getJSONArray("feeds").length();
		TopicFragmentHot hot = new TopicFragmentHot();
		host(hot);
		final ListView list = hot.listView;
		StandInServer.await(() -> count(list) == 20);
		// The list is newest first, so the last of the 21 posts leads.
		assertEquals("话题21", item(list, 0).content);

		TopicUsers.pull(hot.pullRefreshList, true);
		StandInServer.await(() -> count(list) == Math.min(total, 40));

		int newest = author.post("最新的", "2");
		// Pulling down reloads only the first page: the count returns to 20, with the new post on
		// top.
		TopicUsers.pull(hot.pullRefreshList, false);
		StandInServer.await(() -> count(list) == 20 && item(list, 0).id == newest);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(hot.getActivity()).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		// The tap opens TopicDetailActivity with the tapped topic's id as key_topic_id.
		assertEquals(newest, open.getIntExtra("key_topic_id", 0));
	}

	@Test
	public void topicCategoriesListAndPick() throws Exception {
		TopicUsers.registered("阿明").signIn();
		TopicFragmentCate cates = new TopicFragmentCate();
		FragmentActivity activity = host(cates);
		// The categories list shows three rows.
		StandInServer.await(() -> count(cates.listView) == 3);
		tapRow(cates.listView, "周末去哪儿");
		assertEquals(TopicFeedsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The chosen category reaches TopicFeedsActivity through the application's tempData under
		// key_topic; for this row its id is "2".
		assertEquals("2", ((Topic) MfApplication.getApplication().tempData.get("key_topic")).realmGet$id());

		// the picker gives the category back
		PicUpTopicCateActivity picker = Screens.start(PicUpTopicCateActivity.class, new Intent());
		StandInServer.await(() -> count(picker.listView) == 3);
		tapRow(picker.listView, "晚安故事");
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker answers with RESULT_OK, the category's cate_id and cate_name, and then
		// finishes.
		assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra("cate_id", 0));
		assertEquals("晚安故事", shadowOf(picker).getResultIntent().getStringExtra("cate_name"));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void myTopicsRefreshAndPage() throws Exception {
		TopicUsers me = TopicUsers.registered("小红").signIn();
		// Another user's post, which must not appear among this user's topics.
		TopicUsers.registered("阿明").post("别人的", "1");
		for (int i = 1; i <= 22; i++) me.post("我的" + i, "1");
		MineTopicsActivity mine = Screens.start(MineTopicsActivity.class, new Intent());
		// 22 posts: the first page holds the 20 newest, starting with 我的22.
		StandInServer.await(() -> count(mine.listView) == 20);
		assertEquals("我的22", item(mine.listView, 0).content);

		PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list);
		// The second page adds the remaining 2, ending with 我的1; the third pull finds nothing and
		// shows the toast.
		TopicUsers.pull(pull, true);
		StandInServer.await(() -> count(mine.listView) == 22);
		assertEquals("我的1", item(mine.listView, 21).content);
		TopicUsers.pull(pull, true);
		Screens.awaitToast("没有更多了");

		me.post("新发的", "1");
		// Pulling down after a new post reloads the first 20 with the new one on top.
		TopicUsers.pull(pull, false);
		StandInServer.await(() -> count(mine.listView) == 20 && "新发的".equals(item(mine.listView, 0).content));
		ShadowToast.reset();
	}
}
