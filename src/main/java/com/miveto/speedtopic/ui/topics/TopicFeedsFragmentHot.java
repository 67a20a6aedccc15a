/*
 * Lists a topic's hot feeds in a pull-to-refresh ListView with a loading footer and infinite
 * scroll. Nothing loads until the first onFragmentResume, which creates an empty adapter and
 * requests the first page. After that, pull-to-refresh reloads from the start and scrolling to the
 * footer appends the next page. Both paths go through loadDatas, share the isLoading flag and the
 * offset cursor, and apply their responses on the UI thread. Tapping a feed opens its detail
 * screen.
 */
package com.miveto.speedtopic.ui.topics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.topics.adapters.FeedAdapter;
import com.miveto.speedtopic.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicFeedsFragmentHot extends BaseFragment {
    private View mView;
    private MultiSwipeRefreshLayout refreshView;
    private ListView contentView;
    private View layoutEmpty;
    private TextView tvEmpty;
    private View loadingFooterView;

    /**
     * The hosting activity sets this before the fragment is attached; while it is null, loadDatas
     * does nothing.
     */
    public Topic topic;

    private FeedAdapter feedAdapter;
    /**
     * Paging cursor returned with each page; an empty string asks the server for the first page.
     */
    protected String offset = "";
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mView = inflater.inflate(R.layout.topic_feeds_fragment_feeds, container, false);
        this.initComponent();
        return this.mView;
    }

    private void initComponent() {
        this.refreshView = (MultiSwipeRefreshLayout) this.mView.findViewById(R.id.refresh_view);
        this.contentView = (ListView) this.mView.findViewById(R.id.content_view);
        // Added here, before initWallList sets the adapter, because older ListView versions
        // require footers to be added first. Passing false for selectable keeps taps on the footer
        // out of the item click listener.
        this.loadingFooterView = this.getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        this.contentView.addFooterView(this.loadingFooterView, null, false);

        this.layoutEmpty = this.mView.findViewById(R.id.layout_empty);
        this.tvEmpty = (TextView) this.layoutEmpty.findViewById(R.id.tv_empty);
        this.tvEmpty.setText("这里还没有热门内容，快邀请好友来参与吧");
        // ListView shows this layout instead of the rows whenever the adapter holds no feeds.
        this.contentView.setEmptyView(this.layoutEmpty);

        this.refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TopicFeedsFragmentHot.this.loadDatas(false);
            }
        });
        this.contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires once the footer is the last visible
                // row. It runs on every scroll state change, including when scrolling stops, and
                // loadDatas drops the repeats while a load is running.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    TopicFeedsFragmentHot.this.loadDatas(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        this.contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Feed feed = (Feed) parent.getItemAtPosition(position);
                if (feed != null) {
                    TopicFeedsFragmentHot.this.startActivity(FeedDetailActivity.createIntent(TopicFeedsFragmentHot.this.getContext(), feed));
                }
            }
        });
    }

    /**
     * Starts with an empty list, so the empty view shows until the first page arrives.
     */
    private void initWallList() {
        ArrayList<Feed> feedList = new ArrayList<>();
        this.feedAdapter = new FeedAdapter(this.getActivity(), feedList);
        this.contentView.setAdapter(this.feedAdapter);
        this.loadDatas(false);
    }

    /**
     * Makes the adapter get built and the first page get requested only once, even though
     * onFragmentResume runs on every resume.
     */
    private boolean isInited = false;

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (!this.isInited) {
            this.isInited = true;
            this.initWallList();
        }
    }

    private void loadDatas(final boolean isLoadMore) {
        if (this.topic != null) {
            // A load-more is skipped while a refresh or another load-more is in flight.
            if (isLoadMore && this.isLoading) {
                return;
            }
            // A refresh is never blocked by this flag, so two refreshes can overlap; each clears
            // the list, and the one that arrives last wins.
            this.isLoading = true;
            // A refresh restarts from the first page. A load-more reuses the cursor from the last
            // response. offset itself changes only when a page arrives, so a failed refresh
            // keeps it.
            final String requestOffset = isLoadMore ? this.offset : "";
            this.loadingFooterView.setVisibility(View.VISIBLE);
            FeedsAPI.feedsOfTopic(this.topic.realmGet$id(), requestOffset, FeedsAPI.FeedsType.Hot, new FeedsAPI.RequestFeedsCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError reqError) {
                    // The fragment may be detached by the time the response arrives; getActivity
                    // is then null and the result is ignored.
                    if (TopicFeedsFragmentHot.this.getActivity() != null) {
                        TopicFeedsFragmentHot.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TopicFeedsFragmentHot.this.isLoading = false;
                                TopicFeedsFragmentHot.this.loadingFooterView.setVisibility(View.INVISIBLE);
                                TopicFeedsFragmentHot.this.refreshView.setRefreshing(false);
                                Toast.makeText(TopicFeedsFragmentHot.this.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCompletion(final List<Feed> items, final String newOffset) {
                    if (TopicFeedsFragmentHot.this.getActivity() != null) {
                        TopicFeedsFragmentHot.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A load-more sent before a refresh that has since arrived is stale.
                                if (isLoadMore && !requestOffset.equals(TopicFeedsFragmentHot.this.offset)) {
                                    return;
                                }
                                TopicFeedsFragmentHot.this.isLoading = false;
                                TopicFeedsFragmentHot.this.loadingFooterView.setVisibility(View.INVISIBLE);
                                TopicFeedsFragmentHot.this.refreshView.setRefreshing(false);
                                // The cursor moves only on success; a refresh sets it to whatever
                                // the first page returns.
                                TopicFeedsFragmentHot.this.offset = newOffset;
                                // A refresh clears the list before adding, so it holds only the
                                // new first page; a load-more appends after the existing rows.
                                if (!isLoadMore) {
                                    feedAdapter.clear();
                                }
                                TopicFeedsFragmentHot.this.feedAdapter.addAll(items);
                            }
                        });
                    }
                }
            });
        }
    }
}
