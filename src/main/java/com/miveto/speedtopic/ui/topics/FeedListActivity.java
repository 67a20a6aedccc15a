/*
 * Lists one user's feeds page by page and opens a tapped feed in FeedDetailActivity. The user id
 * and screen title come from the intent that createIntent builds. A pull-down reloads the first
 * page and replaces the list, and reaching the bottom row requests the next page and appends it.
 * loadDatas coordinates the two kinds of load through isLoading and the offset cursor, and offset
 * changes only when a page is applied.
 */
package com.miveto.speedtopic.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topics.adapters.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class FeedListActivity extends BaseActivity {

    private static final String KEY_UID = "key_uid";
    private static final String KEY_TITLE = "key_title";

    private SwipeRefreshLayout refreshView;
    private ListView contentView;
    private View loadingFooterView;
    private RelativeLayout layoutEmpty;

    private String userID;
    private String title;

    /**
     * Cursor returned with the last applied page; an empty string asks for the first page.
     */
    protected String offset = "";
    private FeedAdapter feedAdapter;
    /**
     * Set when any load starts and cleared in the failure callback or when a page is applied. Only
     * load-more checks it.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_activity_feed_list);

        Intent data = getIntent();

        userID = data.getStringExtra(KEY_UID);
        title = data.getStringExtra(KEY_TITLE);

        initComponent();
        bindEvent();
        initWallList();
    }

    public static Intent createIntent(Context context, User user) {
        Intent intent = new Intent(context, FeedListActivity.class);
        intent.putExtra(KEY_UID, user.userID);
        // The title is the nickname with a fixed suffix, shown in the navigation bar by
        // initComponent.
        intent.putExtra(KEY_TITLE, user.nickname + " 的动态");
        return intent;
    }

    private void initComponent() {

        initNavgationBar();
        tvNavTitle.setText(title);

        refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        contentView = (ListView) findViewById(R.id.content_view);
        loadingFooterView = getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        contentView.addFooterView(loadingFooterView, null, false);
    }

    private void bindEvent() {

        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is never blocked, even while another load is pending.
                loadDatas(false);
            }
        });

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // The last visible position equals count - 1 only when the loading footer is on
                // screen. For example, 20 feeds plus the footer give a count of 21, and position
                // 20 triggers a load-more. The check runs on scroll state changes, not on every
                // scroll frame.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    loadDatas(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Taps on the footer do not reach here because it was added as not selectable.
                Feed feed = (Feed) adapterView.getItemAtPosition(position);

                if (feed != null) {

                    startActivity(FeedDetailActivity.createIntent(context, feed));
                }

            }

        });

    }

    private void initWallList() {

        // The adapter starts empty; loadDatas(false) fills it.
        feedAdapter = new FeedAdapter(getActivity(), new ArrayList<Feed>());
        contentView.setAdapter(feedAdapter);

        loadDatas(false);
    }

    /**
     * With false it asks for the first page and replaces the list. With true it continues from
     * offset and appends.
     */
    private void loadDatas(final boolean isLoadMore) {

        // A load-more is skipped while a refresh or another load-more is in flight.
        if (isLoadMore && isLoading) {
            return;
        }
        isLoading = true;

        // offset itself changes only when a page arrives, so a failed refresh keeps it.
        final String requestOffset = isLoadMore ? offset : "";

        loadingFooterView.setVisibility(View.VISIBLE);

        FeedsAPI.feedsOfUser(userID, requestOffset, new FeedsAPI.RequestFeedsCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {

                // Without a hosting activity the result is dropped and no view is touched.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isLoading = false;

                        loadingFooterView.setVisibility(View.INVISIBLE);

                        refreshView.setRefreshing(false);

                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCompletion(final List<Feed> feeds, final String newOffset) {

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A load-more sent before a refresh that has since arrived is stale.
                        if (isLoadMore && !requestOffset.equals(offset)) {
                            return;
                        }
                        isLoading = false;

                        loadingFooterView.setVisibility(View.INVISIBLE);

                        refreshView.setRefreshing(false);

                        // The next load-more continues from this cursor, so a refresh also
                        // restarts paging here.
                        offset = newOffset;

                        if (isLoadMore == false) {

                            feedAdapter.clear();
                        }

                        // On load-more the page goes after the existing rows; on refresh the list
                        // was cleared first.
                        feedAdapter.addAll(feeds);
                    }
                });
            }
        });
    }
}
