/*
 * Shows a paged list of the users who viewed this profile, and opens a visitor's profile when a
 * row is tapped. onCreate sets up the navigation bar, list and loading footer, then loads the
 * first page. loadDatas asks UserMoreAPI.visiters for the page after the current offset cursor. On
 * the UI thread it parses the results into Visiter objects and appends them, clearing the adapter
 * first on a fresh load. Scrolling to the footer asks for the next page, and the footer's
 * visibility tells whether a request is already running.
 */
package com.miveto.speedtopic.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI;
import com.miveto.speedtopic.models.Visiter;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.adapters.VisiterAdapter;
import com.miveto.speedtopic.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisiterActivity extends BaseActivity {

	private ListView listView;
	private VisiterAdapter visiterAdapter;
	/**
	 * Shown while a request runs and hidden when it ends, so it doubles as the busy flag that
	 * loadDatas checks.
	 */
	private View loadingFooterView;
	/**
	 * Paging cursor; empty asks for the first page, otherwise it holds the value the last response
	 * returned.
	 */
	protected String offset = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visiter);

		// initComponent adds the footer before initWallList sets the adapter, an order older
		// ListView versions require.
		initComponent();
		bindEvent();
		initWallList();

	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText("谁看过我");

		listView = (ListView) findViewById(R.id.listView);
		loadingFooterView = getLayoutInflater().inflate(
				R.layout.layout_common_loading, null);
		listView.addFooterView(loadingFooterView, null, false);
	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastVisiable = view.getLastVisiblePosition();
				// getCount includes the footer, so with 20 visitors the count is 21 and position
				// 20 is the footer; seeing it asks for more.
				if (lastVisiable == view.getCount() - 1) {
					loadDatas(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer was added as not selectable, so only visitor rows reach here; a row
				// whose nested visiter is null opens nothing.
				Visiter visiter = (Visiter) parent.getItemAtPosition(position);
				if (null != visiter.visiter) {
					startActivity(ProfileActivity.createIntent(context,
							visiter.visiter.realmGet$userID()));
				}
			}
		});

	}

	private void initWallList() {
		visiterAdapter = new VisiterAdapter(context, new ArrayList<Visiter>());
		listView.setAdapter(visiterAdapter);

		loadDatas(false);
	}

	private void loadDatas(final boolean isLoadMore) {
		if (!isLoadMore) {
			// A fresh load drops the cursor so the server starts from the first page.
			offset = "";
		} else if (loadingFooterView.getVisibility() == View.VISIBLE) {
			// One page at a time, so the same page is not asked for and added twice.
			return;
		}
		loadingFooterView.setVisibility(View.VISIBLE);
		UserMoreAPI.visiters(offset, new ApiRequest.RequestCallBack() {
			@Override
			public void onSuccess(final JSONObject data) {
				runOnUiThread(new Runnable() {
					public void run() {
						loadingFooterView.setVisibility(View.GONE);
						JSONArray visitersData = data.optJSONArray("results");
						// The returned offset is the cursor for the next page.
						offset = data.optString("offset");
						ArrayList<Visiter> visiters = new ArrayList<Visiter>();
						// A missing or empty results array adds nothing, but the offset above is
						// still updated.
						if (null != visitersData && visitersData.length() > 0) {
							for (int i = 0; i < visitersData.length(); i++) {
								JSONObject visiterJSON = visitersData
										.optJSONObject(i);
								// Null or empty entries, and entries Visiter.parse returns null
								// for, are skipped.
								if (null != visiterJSON
										&& 0 < visiterJSON.length()) {
									Visiter visiter = Visiter
											.parse(visiterJSON);
									if (null != visiter) {
										visiters.add(visiter);
									}
								}
							}
						}

						// Clearing waits for the response, so old rows stay on screen until the
						// new first page arrives.
						if (!isLoadMore) {
							visiterAdapter.clear();
						}
						visiterAdapter.addAll(visiters);
					}
				});
			}

			@Override
			public void onFailure(ApiRequest.RequestError error) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Hiding the footer allows a later scroll to retry, and the offset is
						// unchanged, so the same page is asked for again.
						loadingFooterView.setVisibility(View.GONE);
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		});
	}
}
