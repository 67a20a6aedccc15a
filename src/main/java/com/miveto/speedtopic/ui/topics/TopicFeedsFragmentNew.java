/*
 * Shows the feeds of one topic as a paged, pull-to-refresh list, with an optional intro header for
 * the topic and a banner ad header. onCreateView merges the stored infoClosed flag and description
 * from Realm into the passed topic, and initComponent builds the headers and listeners. The first
 * onFragmentResume attaches an empty adapter and starts the first load. Swipe refresh and
 * refreshWallList reload from the first page, while scrolling to the footer appends the next page;
 * both share the offset cursor and the isLoading flag. Closing the intro writes infoClosed back to
 * Realm so the intro stays hidden next time.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.realms.TopicHelper;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.topics.adapters.FeedAdapter;
import com.miveto.speedtopic.ui.widget.MultiSwipeRefreshLayout;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds of a topic
 */

public class TopicFeedsFragmentNew extends BaseFragment {

    /**
     * The caller must set this before onCreateView, which reads its id without a null check.
     */
    public Topic topic;

    private View mView;
    private MultiSwipeRefreshLayout refreshView;
    private ListView contentView;
    private LinearLayout layoutEmpty;
    private TextView tvEmpty;
    private View loadingFooterView;

    private View layoutTopicSimpleIntro;
    private TextView tvTopicName;
    private TextView tvTopicDescribtion;

    private FeedAdapter feedAdapter;
    /**
     * Paging cursor. A full reload asks for the first page, and the newOffset of each successful
     * response replaces it.
     */
    protected String offset = "";
    /**
     * True from the start of a request until its response or failure is handled on the UI thread.
     * It blocks only load-more calls, never a full reload.
     */
    private boolean isLoading = false;

    private Realm realm;
    private BannerView bannerView;
    private ViewGroup holderAdBanner;
    private boolean isInited = false;

    /**
     * Set once initComponent adds the intro header, so setTopic does not add it a second time.
     */
    private boolean isShownIntroView = false;

    /**
     * Description of the stored copy of the topic, or null when none is stored. setTopic compares
     * the new description with it.
     */
    private String localDescribtion = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.topic_feeds_fragment_feeds, container, false);

        this.realm = Realm.getDefaultInstance();
        // Copying infoClosed onto the passed topic lets initComponent honor a close the user made
        // earlier. Without a stored topic, the passed flag stands.
        Topic realmTopic = TopicHelper.topicWithTopicID(this.topic.realmGet$id(), realm);
        if (realmTopic != null) {
            topic.realmSet$infoClosed(realmTopic.realmGet$infoClosed());
            this.localDescribtion = realmTopic.realmGet$description();
        }

        this.initComponent();
        this.initBannerAd();

        return mView;
    }

    private void initComponent() {
        refreshView = (MultiSwipeRefreshLayout) mView.findViewById(R.id.refresh_view);
        contentView = (ListView) mView.findViewById(R.id.content_view);

        // add load more
        loadingFooterView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        // The footer is added with null data and is not selectable, so it is always the last row.
        // The scroll listener watches for that row.
        contentView.addFooterView(loadingFooterView, null, false);

        layoutEmpty = (LinearLayout) mView.findViewById(R.id.layout_empty);
        tvEmpty = (TextView) layoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText("这里还没有动态，快来发出第一条吧");

        layoutTopicSimpleIntro = getActivity().getLayoutInflater().inflate(R.layout.topic_feeds_topic_simple_intro, null);
        tvTopicName = (TextView) layoutTopicSimpleIntro.findViewById(R.id.tv_topic_name);
        tvTopicDescribtion = (TextView) layoutTopicSimpleIntro.findViewById(R.id.tv_topic_describtion);

        // The intro goes in first so it sits above the banner header added below.
        if (!(this.topic == null || this.topic.realmGet$infoClosed())) {
            tvTopicName.setText(this.topic.realmGet$name());
            tvTopicDescribtion.setText(this.topic.realmGet$description());
            contentView.addHeaderView(layoutTopicSimpleIntro, null, false);
            this.isShownIntroView = true;
        }

        // banner
        View layoutAdBanner = getActivity().getLayoutInflater().inflate(R.layout.topic_feeds_layout_ad_banner, null);
        holderAdBanner = (ViewGroup) layoutAdBanner.findViewById(R.id.layout_banner);
        contentView.addHeaderView(layoutAdBanner, null, false);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDatas(false);
            }
        });

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount includes the headers and the footer, so the last position is the
                // loading footer. With the intro, the banner, 10 feeds and the footer, the count
                // is 13, and a scroll that stops with position 12 visible requests the next page.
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
                // Positions count the headers, and header and footer rows carry null data, so the
                // null check skips any tap on them.
                Feed feed = (Feed) adapterView.getItemAtPosition(position);
                if (feed != null) {
                    startActivity(FeedDetailActivity.createIntent(getContext(), feed));
                }
            }
        });

        layoutTopicSimpleIntro.findViewById(R.id.img_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeIntroAction();
            }
        });
    }

    private void initWallList() {
        ArrayList<Feed> feeds = new ArrayList<>();
        feedAdapter = new FeedAdapter(getActivity(), feeds);
        contentView.setAdapter(feedAdapter);

        loadDatas(false);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

        // The first load waits for the first onFragmentResume and runs once per fragment instance.
        // Later resumes keep the current list.
        if (!isInited) {
            isInited = true;
            initWallList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.realm != null) {
            this.realm.close();
        }
    }

    /**
     * Removes the intro header at once. If the topic is stored in Realm, it also sets infoClosed
     * there inside a write transaction, so the next onCreateView leaves the intro out. A topic
     * with no stored copy loses the header only for this view.
     */
    private void closeIntroAction() {
        contentView.removeHeaderView(layoutTopicSimpleIntro);
        Topic realmTopic = TopicHelper.topicWithTopicID(this.topic.realmGet$id(), this.realm);
        if (realmTopic != null) {
            this.realm.beginTransaction();
            realmTopic.realmSet$infoClosed(true);
            this.realm.commitTransaction();
        }
    }

    private void loadDatas(final boolean isLoadMore) {
        if (this.topic == null) {
            return;
        }
        // A load-more is skipped while a refresh or another load-more is in flight.
        if (isLoadMore && isLoading) {
            return;
        }
        isLoading = true;
        // A full reload restarts paging from the first page, while load-more keeps the current
        // cursor. offset itself changes only when a page arrives, so a failed reload keeps it.
        final String requestOffset = isLoadMore ? offset : "";

        loadingFooterView.setVisibility(View.VISIBLE);
        // Both callbacks move to the UI thread before touching views, and they skip that work when
        // the fragment has no activity.
        FeedsAPI.feedsOfTopic(topic.realmGet$id(), requestOffset, FeedsAPI.FeedsType.Normal, new FeedsAPI.RequestFeedsCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            loadingFooterView.setVisibility(View.INVISIBLE);
                            refreshView.setRefreshing(false);
                            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCompletion(final List<Feed> feeds, final String newOffset) {
                if (getActivity() != null) {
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
                            // Example: offset is A and a load-more goes out with A, then a pull
                            // refresh goes out with an empty cursor and returns X. offset becomes
                            // X here, and the check above then drops the load-more answer for A.
                            offset = newOffset;
                            if (!isLoadMore) {
                                feedAdapter.clear();
                            }
                            feedAdapter.addAll(feeds);
                        }
                    });
                }
            }
        });
    }

    /**
     * initComponent must already have run, because this writes to the intro views. The description
     * must be non-null, because equals is called on it. The header is added when the description
     * differs from the stored one, even after the user closed the intro. With no stored topic,
     * localDescribtion is null, so the header is added unless it is already shown.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
        tvTopicName.setText(this.topic.realmGet$name());
        tvTopicDescribtion.setText(this.topic.realmGet$description());

        if (!this.topic.realmGet$description().equals(this.localDescribtion) && !this.isShownIntroView) {
            contentView.addHeaderView(layoutTopicSimpleIntro, null, false);
        }
    }

    public void refreshWallList() {
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, so
        // loadDatas is called directly.
        refreshView.setRefreshing(true);
        loadDatas(false);
    }

    /**
     * Creates the banner once, puts it in the holder inside the banner header row, then asks it to
     * load an ad. The listener ignores both the no-ad event and the received event.
     */
    private void initBannerAd() {
        if (this.bannerView == null) {
            this.bannerView = new BannerView(getActivity(), ADSize.BANNER, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID");
            this.bannerView.setRefresh(30);
            this.bannerView.setShowClose(true);
            this.bannerView.setADListener(new AbstractBannerADListener() {

                @Override
                public void onNoAD(int errorCode) {
                }

                @Override
                public void onADReceiv() {
                }
            });
            this.holderAdBanner.addView(bannerView);
        }

        if (this.bannerView != null) {
            this.bannerView.loadAD();
        }
    }

}
