/*
 * Drives the Discover tab and the user search screen under Robolectric against StandInServer,
 * checking paging of the people grid, the ranking range menu and the search results. Each test
 * registers its own people with nicknames that end in a per-test tag, so rows left by other tests
 * on the same server never match. Rows are found by nickname through People.rowShowing, which the
 * tests compare with -1 for absent and with 0 or more for shown. List events that Robolectric does
 * not raise by itself, such as scroll state changes, are fired by hand through the shadow's scroll
 * listener.
 */
package com.miveto.speedtopic.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.Paging;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.ui.activitys.AddFriendActivity;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.discover.DiscoverFragmentPeople;
import com.miveto.speedtopic.ui.discover.DiscoverFragmentTop;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	@Test
	public void peopleComePageByPageAndOneOpensTheirProfile() throws Exception {
		// The tag is the unique mobile number minus its first five characters, and it is appended
		// to every nickname in the test.
		String tag = Screens.uniqueMobile().substring(5);
		JSONObject first = People.registered("nickname=First" + tag).getJSONObject("user");
		// Twenty people register after First, so First is the oldest of 21 and cannot fit on a
		// first page of 20.
		for (int i = 1; i <= 20; i++) People.registered("nickname=P" + i + "x" + tag);
		People.signedIn("nickname=Me" + tag);
		MainActivity main = People.main();
		Screens.tap(main.getWindow().getDecorView(), "发现");

		final GridView grid = (GridView) page(main, DiscoverFragmentPeople.class).findViewById(R.id.contentView);
		// P20, the newest registration, showing means the first page has arrived.
		StandInServer.await(() -> People.rowShowing(grid, "P20x" + tag) >= 0);
		// the first page holds the 20 newest people; the one who came first is on the next
		assertEquals(-1, People.rowShowing(grid, "First" + tag));
		// The signed-in user is not among the rows of the first page.
		assertEquals(-1, People.rowShowing(grid, "Me" + tag));

		// Selecting the last row puts the grid at its end, and the idle scroll state fired through
		// the shadow's listener is what the test expects to load the next page.
		grid.setSelection(grid.getCount() - 1);
		Screens.idle(100);
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// First, the 21st and oldest, only appears once the second page has been added.
		StandInServer.await(() -> People.rowShowing(grid, "First" + tag) >= 0);

		People.tapRow(grid, "First" + tag);
		// Tapping First's row must start ProfileActivity with First's uid under key_user_id.
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(first.getString("uid"), profile.getStringExtra("key_user_id"));
	}

	@Test
	public void peopleLoadEachPageOnceAlsoAfterAFailedRefresh() throws Exception {
		String tag = Screens.uniqueMobile().substring(5);
		// With 21 people, 20 fill the first page and one is left for the second.
		for (int i = 1; i <= 21; i++) People.registered("nickname=P" + i + "x" + tag);
		People.signedIn("nickname=Me" + tag);
		MainActivity main = People.main();
		Screens.tap(main.getWindow().getDecorView(), "发现");
		View people = page(main, DiscoverFragmentPeople.class);
		final GridView grid = (GridView) people.findViewById(R.id.contentView);
		// The full first page of 20 ids is waited for before the refresh is made to fail.
		StandInServer.await(() -> Paging.ids(grid).size() == 20);
		// After a failed refresh, the next page loaded must bring no id that is already shown.
		Paging.refreshOffline((SwipeRefreshLayout) people.findViewById(R.id.refresh_view));
		List<String> ids = Paging.nextPage(grid);
		// A set drops duplicates, so equal sizes mean every id in the list is distinct.
		assertEquals(new HashSet<>(ids).size(), ids.size());
	}

	@Test
	public void theRankingSwitchesBetweenDayWeekAndMonthFromTheMenu() throws Exception {
		String tag = Screens.uniqueMobile().substring(5);
		JSONObject star = People.registered("nickname=Star" + tag).getJSONObject("user");
		People.signedIn("nickname=Fan" + tag);
		MainActivity main = People.main();
		Screens.tap(main.getWindow().getDecorView(), "发现");
		Screens.tap(main.getWindow().getDecorView(), "排行榜");
		Screens.idle(1000);
		// no frames are drawn here: the pager's scroll runs to its end as the next frame would
		discover(main).getView().findViewById(R.id.viewPager).computeScroll();
		final TextView range = (TextView) discover(main).getView().findViewById(R.id.tvNavRight);
		// The range button only shows on the ranking page.
		assertEquals(View.VISIBLE, range.getVisibility());

		// someone likes the star, then the fan looks at this week's ranking
		People.as(People.registered("nickname=Other" + tag), "POST", "/v1/user/likes", "user_id=" + star.getString("uid"));
		// Choosing 周榜 sets the button text to the label followed by one space, and the liked star
		// must then show in the reloaded ranking.
		range.performClick();
		Screens.tapInDialog("周榜");
		assertEquals("周榜 ", range.getText().toString());
		final ListView ranking = (ListView) page(main, DiscoverFragmentTop.class).findViewById(R.id.contentView);
		StandInServer.await(() -> People.rowShowing(ranking, "Star" + tag) >= 0);

		// Switching to 月榜 reloads the ranking, and the same like must also place the star in the
		// month list.
		range.performClick();
		Screens.tapInDialog("月榜");
		assertEquals("月榜 ", range.getText().toString());
		StandInServer.await(() -> People.rowShowing(ranking, "Star" + tag) >= 0);
	}

	/** The view of the Discover tab's page of this type. */
	private static View page(MainActivity main, Class<? extends Fragment> type) {
		// Only pages already added to the child fragment manager are seen, so the Discover tab
		// must have been opened first. A missing page fails the test with the page's simple name.
		for (Fragment page : discover(main).getChildFragmentManager().getFragments()) {
			if (type.isInstance(page)) return page.getView();
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/**
	 * Searches the activity's top-level fragments and throws instead of returning null, so a
	 * missing tab fails as an assertion.
	 */
	private static Fragment discover(MainActivity main) {
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			if (tab instanceof FragmentDiscover) return tab;
		}
		throw new AssertionError("no Discover tab");
	}

	@Test
	public void usersAreFoundByNameAndNoMatchShowsTheEmptyView() throws Exception {
		String tag = Screens.uniqueMobile().substring(5);
		JSONObject found = People.registered("nickname=Seek" + tag).getJSONObject("user");
		People.signedIn("nickname=Finder" + tag);
		// AddFriendActivity is started on its own, without going through the main screen.
		AddFriendActivity search = Screens.start(AddFriendActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.edt_input);
		final ListView results = (ListView) search.findViewById(R.id.listView);
		input.requestFocus();
		// The lower-case query seek must still match the nickname Seek, and the results layout
		// must become visible.
		input.setText("seek" + tag);
		StandInServer.await(() -> search.findViewById(R.id.layout_user_search_result).getVisibility() == View.VISIBLE
				&& People.rowShowing(results, "Seek" + tag) >= 0);
		People.tapRow(results, "Seek" + tag);
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(found.getString("uid"), profile.getStringExtra("key_user_id"));

		// A query that matches nobody must hide the results list (GONE) and show the empty layout
		// instead.
		input.setText("nobody" + tag);
		StandInServer.await(() -> search.findViewById(R.id.layout_search_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, results.getVisibility());
	}

	@Test
	public void aNameWithPlusSignsIsFoundAsTyped() throws Exception {
		String tag = Screens.uniqueMobile().substring(5);
		// The nickname is URL-encoded for the form body, so C++ travels as C%2B%2B and the server
		// receives the plus signs instead of spaces.
		People.registered("nickname=" + java.net.URLEncoder.encode("C++" + tag, "UTF-8"));
		People.signedIn("nickname=Finder" + tag);
		AddFriendActivity search = Screens.start(AddFriendActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.edt_input);
		final ListView results = (ListView) search.findViewById(R.id.listView);
		input.requestFocus();
		// The query is typed with plus signs and in lower case, and it must still find C++ as
		// written.
		input.setText("c++" + tag);
		StandInServer.await(() -> People.rowShowing(results, "C++" + tag) >= 0);
	}

	@Test
	public void aSearchAnsweredAfterCancelIsDroppedAndEachPageIsAddedOnce() throws Exception {
		String tag = Screens.uniqueMobile().substring(5);
		// The 21 matches make a first page of 20 and a second page of one.
		for (int i = 0; i < 21; i++) People.registered("nickname=Many" + tag + "_" + i);
		People.signedIn("nickname=Finder" + tag);
		AddFriendActivity search = Screens.start(AddFriendActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.edt_input);
		final ListView results = (ListView) search.findViewById(R.id.listView);
		input.requestFocus();
		input.setText("many" + tag);
		// Cancelling right after typing leaves the request in flight. The sleep and idle let its
		// answer arrive and be handled, and the results layout must still stay hidden.
		search.findViewById(R.id.tv_search_cancel_btn).performClick();
		Thread.sleep(1000);
		Screens.idle(0);
		assertEquals(View.GONE, search.findViewById(R.id.layout_user_search_result).getVisibility());

		input.requestFocus();
		input.setText("many" + tag);
		StandInServer.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 20);
		// Row 19 is the last row of the first page. A touch scroll followed by a fling, fired
		// through the shadow's listener, asks for the next page.
		results.setSelection(19);
		Screens.idle(100);
		AbsListView.OnScrollListener scroll = shadowOf(results).getOnScrollListener();
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scroll.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		StandInServer.await(() -> results.getAdapter().getCount() > 20);
		// The pause gives a repeated request for the same page time to land. A count of exactly 21
		// means the second page's single row was added once.
		Thread.sleep(500);
		Screens.idle(0);
		assertEquals(21, results.getAdapter().getCount());
	}
}
