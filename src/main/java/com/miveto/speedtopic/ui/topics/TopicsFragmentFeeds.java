/*
 * Shows a feed list of one FeedsType, with pull to refresh, load-more at the footer, a banner ad
 * header and a button to create a feed. The type is Hot unless a saved preference says otherwise.
 * onCreateView builds the views, binds the listeners and restores the saved type. The first
 * onFragmentResume fills the list from the cached JSON page and then asks the server for a fresh
 * first page. switchType changes and saves the type, and a created feed is reported to the parent
 * FragmentTopics.
 */
package com.miveto.speedtopic.ui.topics;

import android.app.Activity;
import android.content.Intent;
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
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.OfflineJSON;
import com.miveto.speedtopic.ui.FragmentTopics;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.topics.adapters.FeedAdapter;
import com.miveto.speedtopic.ui.widget.MultiSwipeRefreshLayout;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsFragmentFeeds extends BaseFragment {

    private View mView;
    private MultiSwipeRefreshLayout refreshView;
    private ListView contentView;
    private View layoutEmpty;
    private TextView tvEmpty;
    private View loadingFooterView;

    private FeedAdapter feedAdapter;
    protected String offset = "";
    private boolean isLoading = false;

    /**
     * Preference key under which switchType saves the type's rawValue and onCreateView reads it
     * back.
     */
    public static final String KEY_PREF_FEEDS_TYPE = "feeds_type";
    protected FeedsAPI.FeedsType feedsType = FeedsAPI.FeedsType.Hot;

    private BannerView bannerView;
    private ViewGroup holderAdBanner;
    private boolean isInited = false;

    /**
     * Lets onActivityResult tell the create-feed result apart from other results.
     */
    private static final int REQUEST_CREATE_FEED = 101;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.topics_fragment_feeds, container, false);

        this.initComponent();
        this.bindEvent();
        this.initBannerAd();

        // A null from parse keeps the Hot default. The type is settled here, before the first load
        // that waits for onFragmentResume.
        FeedsAPI.FeedsType prefFeedsType = FeedsAPI.FeedsType.parse(UserSharedPreferencesUtil.UsageState.getString(KEY_PREF_FEEDS_TYPE));
        if (prefFeedsType != null) {
            feedsType = prefFeedsType;
        }


        return mView;
    }

    private void initComponent() {
        refreshView = (MultiSwipeRefreshLayout) mView.findViewById(R.id.refresh_view);
        contentView = (ListView) mView.findViewById(R.id.content_view);

        // add load more
        loadingFooterView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        contentView.addFooterView(loadingFooterView, null, false);

        layoutEmpty = mView.findViewById(R.id.layout_empty);
        tvEmpty = (TextView) layoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText("这里还没有动态，快来发出第一条吧");
        // The list hands empty-state display to layoutEmpty, which carries the text set above.
        contentView.setEmptyView(layoutEmpty);

        // banner
        View layoutAdBanner = getActivity().getLayoutInflater().inflate(R.layout.topic_feeds_layout_ad_banner, null);
        holderAdBanner = (ViewGroup) layoutAdBanner.findViewById(R.id.layout_banner);
        contentView.addHeaderView(layoutAdBanner, null, false);
    }

    private void bindEvent() {
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDatas(false);
            }
        });

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount includes the banner header and the loading footer, so the last position
                // is the footer. With 20 feeds the count is 22, and position 21 being visible on a
                // scroll-state change asks for the next page.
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
                // The header and footer rows carry null data, so the null check skips them.
                Feed feed = (Feed) adapterView.getItemAtPosition(position);
                if (feed != null) {
                    startActivity(FeedDetailActivity.createIntent(getContext(), feed));
                }
            }
        });

        this.mView.findViewById(R.id.img_create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkLogin decides whether the user may go on. The request code routes the
                // result to onActivityResult.
                if (AppUtil.checkLogin(getContext())) {
                    startActivityForResult(CreateFeedActivity.createIntent(getContext()), REQUEST_CREATE_FEED);
                }
            }
        });
    }

    private void initWallList() {
        // 读取缓存
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON offlineJSON = OfflineJSON.withName(OfflineJSON.OfflineJSONName.FeedsOfType, realm);
        JSONObject data = null;
        if (offlineJSON != null) {
            data = offlineJSON.JSON();
        }

        realm.close();

        ArrayList<Feed> feeds = new ArrayList<>();

        // The cached "results" array fills the list right away. loadDatas(false) clears it when
        // the first fresh page arrives. Until then a load-more continues after the cached page.
        if (data != null && data.length() > 0) {
            // data.length() counts keys, so any non-empty object is read. optString gives an empty
            // cursor when the cache has no offset key.
            JSONArray feedsData = data.optJSONArray("results");
            feeds = FeedsAPI.parseFeedsFromDatas(feedsData);
            offset = data.optString("offset");
        }

        feedAdapter = new FeedAdapter(getActivity(), feeds);
        contentView.setAdapter(feedAdapter);

        loadDatas(false);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

        if (!isInited) {
            isInited = true;
            initWallList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FEED && resultCode == Activity.RESULT_OK) {
            // The cast expects this fragment to be hosted inside FragmentTopics. Only a RESULT_OK
            // from the create-feed request reaches it.
            FragmentTopics parentFragment = (FragmentTopics) getParentFragment();
            parentFragment.afterCreateFeed();
        }
    }

    /**
     * initWallList must already have run, because feedAdapter is used. The list empties at once,
     * and notifyDataSetInvalidated makes the list view drop its rows before the new type's first
     * page arrives. The saved type is restored by the next onCreateView.
     */
    public void switchType(FeedsAPI.FeedsType feedsType) {
        this.feedsType = feedsType;
        // The old type's cursor does not page the new type.
        this.offset = "";
        feedAdapter.clear();
        feedAdapter.notifyDataSetInvalidated();
        loadDatas(false);

        // 当前状态记录
        UserSharedPreferencesUtil.UsageState.setString(KEY_PREF_FEEDS_TYPE, feedsType.rawValue());
    }

    private void loadDatas(final boolean isLoadMore) {
        // A load-more is skipped while a refresh or another load-more is in flight.
        if (isLoadMore && isLoading) {
            return;
        }
        isLoading = true;
        // offset itself changes only when a page arrives, so a failed refresh keeps it.
        final String requestOffset = isLoadMore ? offset : "";
        this.loadingFooterView.setVisibility(View.VISIBLE);
        // Both callbacks do their view work on the UI thread, and they skip it once the fragment
        // has no activity.
        FeedsAPI.feedsOfType(feedsType, requestOffset, new FeedsAPI.RequestFeedsCallBack() {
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

                            // Example: after the cached page, offset is C. A load-more goes out
                            // with C while a pull refresh with an empty cursor returns F. offset
                            // becomes F, and the check above drops the reply for C.
                            offset = newOffset;
                            // A refresh clears the cached or earlier rows before adding the fresh
                            // page.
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
     * 初始化 bannerView
     */
    private void initBannerAd() {
        // Builds the banner once, places it in the header row's holder, then asks it to load an
        // ad. Both listener events are ignored.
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
