/*
 * Shows a grid of discovered users, with a banner ad above it, and pulls them in pages from
 * UsersDiscoverAPI. onCreateView runs setup in a fixed order: view lookup and header creation,
 * then listeners, then the ad, and last the adapter with a first refresh. Pull-to-refresh and
 * scrolling to the last row both go through loadDatas. loadDatas shares the offset and isLoading
 * fields between requests and applies each result on the UI thread. Tapping a user opens that
 * user's profile.
 */
package com.miveto.speedtopic.ui.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.UsersDiscoverAPI;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.widget.HeaderFooterGridView;
import com.miveto.speedtopic.utils.ScreenUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragmentPeople extends BaseFragment {
    private View mView;

    private SwipeRefreshLayout refreshView;
    private RelativeLayout layoutEmpty;

    private HeaderFooterGridView contentView;

    /**
     * Paging cursor from the last applied page; empty means the next request starts at the first
     * page.
     */
    protected String offset = "";

    /**
     * Set from the start of any request until its result or failure is handled, but only load-more
     * requests check it, so a refresh can always start.
     */
    private boolean isLoading = false;

    private PeopleAdapter peopleAdapter;

    private ViewGroup holderAdBanner;
    private BannerView bannerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.discover_fragment_people, container, false);

        initComponent();
        bindEvent();
        // Must follow initComponent, because the banner is added to holderAdBanner, which
        // initComponent creates.
        initBannerAd();

        // Runs last because loading needs contentView and, in its callbacks, refreshView to be in
        // place.
        initWallList();

        return mView;
    }

    private void initComponent() {
        refreshView = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_view);

        contentView = (HeaderFooterGridView) mView.findViewById(R.id.contentView);

        View layoutAdBanner = getActivity().getLayoutInflater().inflate(R.layout.topic_feeds_layout_ad_banner, null);
        holderAdBanner = (ViewGroup) layoutAdBanner.findViewById(R.id.layout_banner);
        // The header fills the screen width and is 50dp tall, converted to pixels for the device's
        // density.
        layoutAdBanner.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.screenWidthPixels(getContext()), ScreenUtil.dip2px(getContext(), 50.0f)));

        // Added as a non-selectable header so the ad row sits above the first user and ignores
        // item clicks.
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
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for more on every scroll-state change while the last row is on screen;
                // repeat triggers are absorbed by the isLoading check in loadDatas.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    loadDatas(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is cast to User, so every item the adapter returns must be a
                // User.
                User user = (User) parent.getItemAtPosition(position);
                startActivity(ProfileActivity.createIntent(getContext(), user.realmGet$userID()));
            }
        });
    }

    private void initWallList() {
        // Starts empty; rows only ever arrive through loadDatas.
        peopleAdapter = new PeopleAdapter(getContext(), new ArrayList<User>());
        contentView.setAdapter(peopleAdapter);

        loadDatas(false);
    }

    private void loadDatas(final boolean isLoadMore) {
        // A load-more is skipped while a refresh or another load-more is in flight.
        if (isLoadMore && isLoading) {
            return;
        }
        isLoading = true;

        // A refresh starts over from the first page. A load-more keeps the stored offset, which
        // changes only when a page arrives, so a failed refresh keeps it.
        final String requestOffset = isLoadMore ? offset : "";

        // Both callbacks move to the UI thread before touching views or fields, and do nothing if
        // the fragment no longer has an activity.
        UsersDiscoverAPI.discoverUsersMomentsWithOffset(requestOffset, new UsersDiscoverAPI.RequestUsersCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag lets the next scroll retry, and the offset is left
                            // as it was so the retry asks for the same page.
                            isLoading = false;
                            refreshView.setRefreshing(false);
                            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCompletion(final List<User> users, final String newOffset) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A load-more sent before a refresh that has since arrived is stale.
                            if (isLoadMore && !requestOffset.equals(offset)) {
                                return;
                            }
                            isLoading = false;
                            refreshView.setRefreshing(false);

                            // Stored before the rows are added, so the next load-more continues
                            // after this page.
                            offset = newOffset;

                            // A refresh replaces the whole list, while a load-more appends to it.
                            if (!isLoadMore) {
                                peopleAdapter.clear();
                            }

                            peopleAdapter.addAll(users);
                        }
                    });
                }
            }
        });
    }

    /**
     * 加载广告
     */
    private void initBannerAd() {
        // The banner is created and attached only once; later calls just reload the ad.
        if (bannerView == null) {
            bannerView = new BannerView(this.getActivity(), ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");
            // Ads rotate on the banner's own timer, and the user may close the banner.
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
