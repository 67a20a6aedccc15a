package com.miveto.speedtopic;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.realms.User;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Paged lists as a user drives them: pulled down to refresh while the network is down, and scrolled
 * to the end for the next page.
 */
public final class Paging {

	private Paging() {
	}

	/** The ids of the feeds, users or topics a list shows, top first. */
	public static List<String> ids(AdapterView<?> list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Feed) ids.add(((Feed) item).realmGet$feedID());
			if (item instanceof User) ids.add(((User) item).realmGet$userID());
			if (item instanceof Topic) ids.add(((Topic) item).realmGet$id());
		}
		return ids;
	}

	/** Pulls the list down to refresh while the network is down, until the app tells of the failure. */
	public static void refreshOffline(SwipeRefreshLayout refresh) throws Exception {
		OkHttpClient online = ApiRequest.getInstance().okHttpClient;
		ApiRequest.getInstance().okHttpClient = online.newBuilder().addInterceptor(chain -> {
			throw new IOException("offline");
		}).build();
		try {
			pull(refresh);
			Screens.awaitToast("网络错误");
		} finally {
			ApiRequest.getInstance().okHttpClient = online;
		}
	}

	/** Pulls the list down to refresh, as the gesture's end does. */
	public static void pull(SwipeRefreshLayout refresh) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
	}

	/**
	 * Scrolls to the end, where a fling changes the scroll state twice before the next page comes;
	 * returns the ids shown once it came (and a moment longer, for a page that would follow).
	 */
	public static List<String> nextPage(AbsListView list) throws Exception {
		final int shown = ids(list).size();
		scrollToEnd(list);
		StandInServer.await(() -> ids(list).size() > shown);
		Thread.sleep(300);
		Screens.idle(0);
		return ids(list);
	}

	/** Scrolls to the end, where a fling changes the scroll state twice. */
	public static void scrollToEnd(AbsListView list) {
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight() / 2);
			Screens.idle(0);
		}
		AbsListView.OnScrollListener scrolls = shadowOf(list).getOnScrollListener();
		scrolls.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		scrolls.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
