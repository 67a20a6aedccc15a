/*
 * Shows a list of recommended topics beneath an auto-advancing image pager and a banner ad, all
 * inside one ListView that holds the pager and the ad as headers. On the first onFragmentResume
 * for a view, each list is filled from JSON cached in Realm and then refreshed from the network
 * through TopicsDiscoverAPI. The network callbacks post their work to the UI thread and only touch
 * views while the fragment still has an activity. A Handler message loop moves the pager forward
 * every CHANGE_TIME milliseconds, guarded by started, and onDestroyView clears that loop and both
 * flags so the next view starts over. Pull-to-refresh reloads only the topic list.
 */
package com.miveto.speedtopic.ui.topics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.TopicsDiscoverAPI;
import com.miveto.speedtopic.realms.OfflineJSON;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.topics.adapters.DiscoverViewpagerAdapter;
import com.miveto.speedtopic.ui.topics.adapters.RecommendTopicAdapter;
import com.miveto.speedtopic.ui.topics.models.DiscoverViewpagerInfo;
import com.miveto.speedtopic.ui.topics.models.RecommendTopic;
import com.miveto.speedtopic.ui.widget.MultiSwipeRefreshLayout;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsFragmentTopics extends BaseFragment {

    /**
     * Autoplay delay in milliseconds, used both for the first scheduled move and for every repeat.
     */
    private static final int CHANGE_TIME = 5000;
    /**
     * Set once an AUTO_MSG chain is scheduled; startViewpager checks it so that a second load
     * (cache, then network) does not start a second chain, which would double the rate at which
     * the pager advances.
     */
    boolean started = false;

    private View mView;
    private MultiSwipeRefreshLayout refreshView;
    private ListView contentView;
    private View layoutEmpty;
    private TextView tvEmpty;
    private DiscoverViewpagerAdapter viewpagerAdapter;
    private ViewPager viewpagerRecommend;
    private TextView tvFootExploreMore;
    private RecommendTopicAdapter recommendAdapter;
    private BannerView bannerView;
    private ViewGroup holderAdBanner;

    /**
     * Builds the views first, then the listeners, then the ad, because bindEvent needs refreshView
     * and contentView, and initBannerAd needs holderAdBanner, all of which initComponent sets;
     * loading data is left to onFragmentResume.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.topics_fragment_topics, container, false);
        initComponent();
        bindEvent();
        initBannerAd();
        return mView;
    }

    /**
     * The pager header is added before the ad header, so the ad sits between the pager and the
     * topic rows; headers and footer are added as not selectable, so item clicks reach only
     * adapter rows.
     */
    private void initComponent() {
        refreshView = (MultiSwipeRefreshLayout) mView.findViewById(R.id.refresh_view);
        contentView = (ListView) mView.findViewById(R.id.content_view);
        layoutEmpty = mView.findViewById(R.id.layout_empty);
        tvEmpty = (TextView) layoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText("这里还没有动态，快来发出第一条吧");
        contentView.setEmptyView(layoutEmpty);

        LinearLayout headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.topics_discover_recommend_header, null);
        viewpagerRecommend = (ViewPager) headerView.findViewById(R.id.viewpager_recommend);
        contentView.addHeaderView(headerView, null, false);

        LinearLayout footerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.topics_discover_recommend_footer, null);
        tvFootExploreMore = (TextView) footerView.findViewById(R.id.tv_foot_explore_more);
        contentView.addFooterView(footerView, null, false);

        View layoutAdBanner = getActivity().getLayoutInflater().inflate(R.layout.topic_feeds_layout_ad_banner, null);
        holderAdBanner = (ViewGroup) layoutAdBanner.findViewById(R.id.layout_banner);
        contentView.addHeaderView(layoutAdBanner, null, false);

        // The footer stays attached to the list but hidden, and GONE makes it take no space.
        footerView.setVisibility(View.GONE);
    }

    private void bindEvent() {
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh replaces the whole list (isLoadMore false); the spinner is
                // turned off in both loadDatas callbacks.
                loadDatas(false);
            }

        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the headers, so it returns the adapter row under the
                // tap; rows flagged isTitle open nothing, and every other row opens that topic's
                // feeds.
                RecommendTopic item = (RecommendTopic) parent.getItemAtPosition(position);
                if (!item.isTitle) {
                    startActivity(TopicFeedsActivity.createIntent(getContext(), item.topic));
                }
            }
        });
    }

    /**
     * Shows cached topics at once, then asks the network for fresh ones; a missing cache entry,
     * empty JSON or missing results array still gets an adapter, only with an empty list. The
     * adapter must be set before loadDatas, because its callback writes into recommendAdapter.
     */
    private void initWallList() {
        JSONObject data = null;
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON offlineJSON = OfflineJSON.withName(OfflineJSON.OfflineJSONName.DiscoverRecommendTopic, realm);
        if (offlineJSON != null) {
            data = offlineJSON.JSON();
        }
        // The Realm is closed as soon as the JSON has been read; parsing afterwards works only on
        // the JSONObject.
        realm.close();

        ArrayList<RecommendTopic> dataList = new ArrayList<>();
        if (data != null && data.length() > 0) {
            JSONArray dataArray = data.optJSONArray("results");
            dataList = TopicsDiscoverAPI.parseRecommendTopicsFromDatas(dataArray);
        }

        recommendAdapter = new RecommendTopicAdapter(getActivity(), dataList);
        contentView.setAdapter(recommendAdapter);

        loadDatas(false);
    }

    /**
     * Same cache-then-network order for the pager: cached entries start it now, and loadViewPagers
     * may call startViewpager again with server data.
     */
    private void initViewpagersRecommend() {
        JSONObject data = null;
        Realm realm = Realm.getDefaultInstance();
        OfflineJSON offlineJSON = OfflineJSON.withName(OfflineJSON.OfflineJSONName.DiscoverViewpagers, realm);
        if (offlineJSON != null) {
            data = offlineJSON.JSON();
        }
        realm.close();

        List<DiscoverViewpagerInfo> dataList = new ArrayList<>();
        if (data != null && data.length() > 0) {
            JSONArray dataArray = data.optJSONArray("results");
            dataList = TopicsDiscoverAPI.parseDiscoverViewpagersFromDatas(dataArray);
        }
        startViewpager(dataList);
        loadViewPagers();
    }

    /**
     * An empty list changes nothing, so the pager keeps what it showed before; each non-empty list
     * replaces the adapter.
     */
    private void startViewpager(List<DiscoverViewpagerInfo> dataList) {
        if (dataList.size() > 0) {

            // set images
            viewpagerAdapter = new DiscoverViewpagerAdapter(getContext(), dataList);
            // Starting at 1000 leaves room to swipe backwards once the adapter counts without end
            // (three or more images); 1000 modulo the size picks the first image shown, e.g. 4
            // images give 1000 % 4 = 0, the first, while 3 images give 1000 % 3 = 1, the second.
            // With one or two images, ViewPager clamps 1000 to the last page.
            viewpagerRecommend.setAdapter(viewpagerAdapter);

            // set first
            viewpagerRecommend.setCurrentItem(1000);

            // autoplay
            if (!started) {
                // Only the first non-empty load schedules the first move; later loads rely on the
                // chain already running.
                viewHandler.sendEmptyMessageDelayed(AUTO_MSG, CHANGE_TIME);
            }
            started = true;
        }
    }

    /**
     * Moves one page forward with a smooth scroll; with the unbounded count there is no last page
     * to stop at.
     */
    private void setViewpagerCurrentItem() {
        int currentItem = viewpagerRecommend.getCurrentItem();
        viewpagerRecommend.setCurrentItem(currentItem + 1, true);
    }

    private final int AUTO_MSG = 1;
    private final int HANDLE_MSG = 2;
    /**
     * Each AUTO_MSG moves the pager and posts the next AUTO_MSG, forming a loop that runs until
     * onDestroyView removes all pending messages; HANDLE_MSG only reschedules, without moving.
     */
    private final Handler viewHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_MSG:
                    setViewpagerCurrentItem();
                    viewHandler.sendEmptyMessageDelayed(AUTO_MSG, CHANGE_TIME);
                    break;
                case HANDLE_MSG:
                    viewHandler.sendEmptyMessageDelayed(AUTO_MSG, CHANGE_TIME);
                    break;
            }
        }
    };

    private boolean isInited = false;

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // onFragmentResume can run many times, but the cache and network loads happen only on the
        // first call for each view.
        if (!isInited) {
            isInited = true;
            initWallList();
            initViewpagersRecommend();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Autoplay stops with the view; a new view loads its lists and starts autoplay again.
        viewHandler.removeCallbacksAndMessages(null);
        started = false;
        isInited = false;
    }

    /**
     * Fetches recommended topics; isLoadMore false clears the adapter before adding, true appends.
     * Both callbacks stop the spinner, post their view work with runOnUiThread and skip it
     * entirely when getActivity is null.
     */
    private void loadDatas(final boolean isLoadMore) {

        TopicsDiscoverAPI.discoverRecommends(new TopicsDiscoverAPI.RequestRecommendsCallBack() {
            @Override
            public void onFailure(final ApiRequest.RequestError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(false);
                            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onCompletion(final List<RecommendTopic> recommendTopics) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(false);
                            if (!isLoadMore) {
                                recommendAdapter.clear();
                            }
                            recommendAdapter.addAll(recommendTopics);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches pager entries; success hands them to startViewpager, which ignores an empty list,
     * and failure stops the spinner and shows the same network-error toast as loadDatas.
     */
    private void loadViewPagers() {

        TopicsDiscoverAPI.discoverViewpagers(new TopicsDiscoverAPI.RequestViewpagersCallBack() {
            @Override
            public void onFailure(final ApiRequest.RequestError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(false);
                            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }

            @Override
            public void onCompletion(final List<DiscoverViewpagerInfo> viewpagerInfos) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.setRefreshing(false);
                            startViewpager(viewpagerInfos);
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the banner once per fragment instance and puts it into the ad header, while loadAD
     * runs on every call; both listener callbacks do nothing, so a failed load leaves the holder
     * unchanged.
     */
    private void initBannerAd() {

        if (bannerView == null) {
            bannerView = new BannerView(getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID");
            bannerView.setRefresh(30);
            bannerView.setShowClose(true);
            bannerView.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(int errorCode) {
                }

                @Override
                public void onADReceiv() {
                }
            });
            holderAdBanner.addView(bannerView);
        }

        if (bannerView != null) {
            bannerView.loadAD();
        }
    }
}
