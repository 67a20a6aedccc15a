/*
 * Shows the luck_user list of users under a fixed title, and tapping a row opens that user's
 * profile. loadList always restarts from an empty offset, while loadNextPage, triggered by pulling
 * up, sends whatever offset is stored. Replies go to callback classes that receive this activity.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.adapter.LuckUserAdapter;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

public class LuckUserActivity extends BaseActivity {

	/**
	 * null until loadList sets it to empty; loadNextPage sends whatever it holds at that moment.
	 */
	String offset;
	PullToRefreshListView refreshList;
	ListView listView;
	LuckUserAdapter adapter;
	private String apiUrl;
	private SessionManager userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckuser);

		userAccount = SessionManager.getInstance(context);
		apiUrl = userAccount.getApiUrl();
		initViews();
		initListeners();
		this.loadList(false);
	}

	/**
	 * Always resets offset to empty before requesting, so every call to this method fetches the
	 * first page; loadMore goes to LuckUserCallback.
	 */
	final void loadList(boolean loadMore) {
		offset = "";
		String listUrl = apiUrl + "luck_user";

		RequestParams params = new RequestParams();
		params.putCommon(context);
		params.put("offset", offset);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, listUrl, params,
				new LuckUserCallback(this, loadMore));
	}

	private void initViews() {

		((TextView) findViewById(R.id.tvTopTitle)).setText("今日缘分");

		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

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

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For example, with one header view, tapping position 3 opens the user at adapter
				// index 2.
				Intent intent = new Intent(context,
						ProfileActivity.class);
				// Rows the list puts before the items (a pull-to-refresh header) come first.
				intent.putExtra("key_uid", adapter.getItem(position - listView.getHeaderViewsCount()).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the stored offset without resetting it, and the reply goes to LuckUserMoreCallback.
	 */
	final void loadNextPage() {
		String listUrl = apiUrl + "luck_user";

		RequestParams params = new RequestParams();
		params.putCommon(context);
		params.put("offset", offset);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, listUrl, params,
				new LuckUserMoreCallback(this));
	}
}
