package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.adapter.BlacklistAdapter;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

/**
 * Blocked-user list with pull-to-refresh; the wrapped ListView carries a context menu.
 */
public class BlacklistActivity extends BaseActivity {
	private SessionManager userSession;
	private TextView titleView;
	PullToRefreshListView pullRefreshList;
	ListView listView;
	private String userId;
	/**
	 * Sent as "offset" on every load, so the first load sends an empty offset.
	 */
	String offset = "";
	BlacklistAdapter adapter;

	/**
	 * Sends offset as it stands and only passes loadMore on to BlacklistLoadCallback.
	 */
	final void loadBlacklist(boolean loadMore) {
		String blacklistUrl = userId + "my_blacklist";
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.putCommon(context);
		new a_2().a(com.a.a.c.b.d.GET,
				blacklistUrl, params,
				new BlacklistLoadCallback(this, loadMore));
	}

	/**
	 * Builds the same parameters as loadBlacklist; only the callback class differs.
	 */
	final void loadMore() {
		String blacklistUrl = userId + "my_blacklist";
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.putCommon(context);
		new a_2().a(com.a.a.c.b.d.GET,
				blacklistUrl, params,
				new BlacklistLoadMoreCallback(this));
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTopTitle);
		titleView.setText("黑名单管理");

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Labels of the pull-up (end) loading layout only
		pullRefreshList.getLoadingLayoutProxy(false, true).setPullLabel("查看更多");
		pullRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel("疯狂加载中...");
		pullRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
		pullRefreshList
				.setOnRefreshListener(new BlacklistRefreshListener(this));
		listView = pullRefreshList.getRefreshableView();
		// Registered on the inner ListView, because the pull-to-refresh view only wraps it.
		registerForContextMenu(listView);
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new BlacklistBackClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		// userId must be set before loadBlacklist, which builds the URL from it.
		userSession = SessionManager.from(context);
		userId = userSession.getApiUrl();
		initViews();
		initListeners();

		// The first load passes loadMore as false.
		loadBlacklist(false);
	}
}
