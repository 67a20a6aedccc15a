/*
 * Lists users in one of two directions chosen by the key_type extra. Type 1, also the default,
 * loads my_lovelist, and any other value loads my_lovemelist. onCreate reads the type, sets the
 * title and the pull-up list, then loads the first page, and pulling up calls loadNextPage. Both
 * loaders send the current offset and hand the reply to callback classes that receive this
 * activity.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.adapter.LoveListAdapter;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

public class LoveListActivity extends BaseActivity {

	/**
	 * 1 picks the user's own list; any other value picks the reverse list.
	 */
	int listType;
	/**
	 * api地址
	 */
	private String apiUrl;
	/**
	 * Sent as the offset parameter by both loaders; it starts empty, and this class never changes
	 * it.
	 */
	String offset = "";
	LoveListAdapter adapter;
	PullToRefreshListView refreshList;
	ListView listView;
	private SessionManager userAccount;

	/**
	 * 标题
	 */
	private TextView titleView;

	/**
	 * Builds the launch intent; type becomes key_type, and 1 gives the user's own list.
	 */
	public static Intent createIntent(Context context, int type) {
		Intent intent = new Intent(context, LoveListActivity.class);
		intent.putExtra("key_type", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lovelist);

		userAccount = SessionManager.getInstance(context);
		apiUrl = userAccount.getApiUrl();
		listType = getIntent().getIntExtra("key_type", 1);
		initViews();
		initListeners();
		this.loadList(false);
	}

	/**
	 * loadMore is passed through to the callback. The URL choice must stay the same as in
	 * loadNextPage.
	 */
	final void loadList(boolean loadMore) {
		String listUrl = null;

		if (listType == 1)
			listUrl = apiUrl + "my_lovelist";
		else
			listUrl = apiUrl + "my_lovemelist";

		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.putCommon(context);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, listUrl, params,
				new LoveListCallback(this, loadMore));
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.tvTopTitle);

		if (listType == 1)
			titleView.setText("我有好感的");
		else
			titleView.setText("对我好感的");

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// getLoadingLayoutProxy(false, true) returns only the end (pull-up) loader, so just its
		// labels change.
		refreshList.getLoadingLayoutProxy(false, true).setPullLabel("查看更多");
		refreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel("疯狂加载中...");
		refreshList.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");

		refreshList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNextPage();
			}
		});

		listView = refreshList.getRefreshableView();
		// Registers the list for context menus; this class defines no menu handlers.
		registerForContextMenu(listView);
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Sends the same request as loadList, but the reply goes to LoveListMoreCallback with no
	 * loadMore flag.
	 */
	final void loadNextPage() {
		String listUrl = null;

		if (listType == 1)
			listUrl = apiUrl + "my_lovelist";
		else
			listUrl = apiUrl + "my_lovemelist";

		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.putCommon(context);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, listUrl, params,
				new LoveListMoreCallback(this));
	}

}
