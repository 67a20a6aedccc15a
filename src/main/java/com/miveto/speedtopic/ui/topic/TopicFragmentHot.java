/*
 * Fragment that lists hot topics in a pull-to-refresh list with paging. onCreateView inflates the
 * layout, reads the server URL, sets up the list and its listeners, and calls loadTopics(false)
 * for the first page. Both loadTopics and loadMoreTopics request topic_hot with type "new" and the
 * offset field; loadTopics first resets offset to "" and hands HotTopicsCallback the refresh flag,
 * while loadMoreTopics sends offset as it stands and uses MoreHotTopicsCallback.
 * HotRefreshListener and HotItemClickListener are given this fragment.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.topic.adapter.HotTopicAdapter;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

public class TopicFragmentHot extends Fragment {
	static final String TAG = TopicFragmentHot.class.getSimpleName();

	PullToRefreshListView pullRefreshList;
	ListView listView;
	HotTopicAdapter hotAdapter;
	/**
	 * Paging position for topic_hot; only loadTopics writes it in this class, and it is
	 * package-visible to code given this fragment.
	 */
	String offset;

	private View rootView;
	Context context;

	private SessionManager userSession;
	private String serverUrl;

	public static boolean loaded = false;

	private void initViews() {
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// Labels are set on the end (bottom) loading layout only, as the false, true arguments
		// select.
		pullRefreshList.getLoadingLayoutProxy(false, true).setPullLabel("查看更多");
		pullRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel("疯狂加载中...");
		pullRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		pullRefreshList.setOnRefreshListener(new HotRefreshListener(this));

		listView = pullRefreshList.getRefreshableView();
		// Long presses on list rows can open this fragment's context menu.
		registerForContextMenu(listView);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new HotItemClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_topic_hot, container, false);
		context = getActivity();

		userSession = SessionManager.getInstance(context);
		serverUrl = userSession.getServerUrl();

		initViews();
		bindListeners();

		loadTopics(false);

		return rootView;
	}

	/**
	 * Offset is reset to empty so the request starts from the first page; refresh is only handed
	 * to the callback.
	 */
	void loadTopics(boolean refresh) {
		offset = "";
		String url = serverUrl + "topic_hot";
		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		params.addQuery("offset", offset);
		params.addQuery("type", "new");

		a_2 client = new a_2();
		client.a(d.GET, url, params, new HotTopicsCallback(this, refresh));
	}

	/**
	 * 加载下一页话题
	 * */
	final void loadMoreTopics() {
		// Unlike loadTopics, offset is not reset, so the request continues from the current paging
		// position.
		String url = serverUrl + "topic_hot";
		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		params.addQuery("offset", offset);
		params.addQuery("type", "new");

		a_2 client = new a_2();
		client.a(d.GET, url, params, new MoreHotTopicsCallback(this));
	}
}
