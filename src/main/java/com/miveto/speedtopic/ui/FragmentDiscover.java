package com.miveto.speedtopic.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.discover.DiscoverFragmentPeople;
import com.miveto.speedtopic.ui.discover.DiscoverFragmentTop;
import com.miveto.speedtopic.ui.widget.ActionSheet;
import com.miveto.speedtopic.ui.widget.astuetz.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

public class FragmentDiscover extends BaseFragment {


    private View mView;
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private DisplayMetrics dm;
    private TextView tvNavRight;

    private DiscoverFragmentTop fgmTop;
    private DiscoverFragmentPeople fgmPeople;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for the dp and sp conversions in setTabsValue.
        dm = getResources().getDisplayMetrics();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_discover, container, false);
        initComponent();
        // bindEvent uses the views initComponent looks up, so it must run second.
        bindEvent();
        return mView;
    }


    private void initComponent() {
        pager = (ViewPager) mView.findViewById(R.id.viewPager);
        tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);

        // With only two pages, a limit of 2 keeps both fragments alive while switching.
        pager.setOffscreenPageLimit(2);

        pager.setAdapter(new DiscoverPagerAdapter(getChildFragmentManager()));

        // The tab strip reads titles and count from the adapter, so the adapter must be set first.
        tabs.setViewPager(pager);
        setTabsValue();

        tvNavRight = (TextView) mView.findViewById(R.id.tvNavRight);
    }

    private void bindEvent() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The range switch is only shown on the ranking page
                if (position == 1) {
                    tvNavRight.setVisibility(View.VISIBLE);
                } else {
                    tvNavRight.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet actionSheet = new ActionSheet(getContext());
                actionSheet.setCancelButtonTitle("\u53d6\u6d88");
                actionSheet.addItems("\u65e5\u699c", "\u5468\u699c", "\u6708\u699c");
                actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        // fgmTop is set only after getItem has created the ranking page.
                        if (fgmTop != null) {
                            switch (itemPosition) {
                                // Cases follow the order of the items passed to addItems.
                                case 0:
                                    tvNavRight.setText("\u65e5\u699c ");
                                    break;
                                case 1:
                                    tvNavRight.setText("\u5468\u699c ");
                                    break;
                                case 2:
                                    tvNavRight.setText("\u6708\u699c ");
                                    break;
                                default:
                                    break;
                            }
                            // The chosen index 0 to 2 is passed on unchanged.
                            fgmTop.switchTop(itemPosition);
                        }
                    }
                });
                actionSheet.showMenu();
            }
        });
    }

    private void setTabsValue() {
        // Tabs fill the available width
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        // Converts dp to whole pixels, truncated. For example, at density 1.5, 1dp becomes 1px and
        // 2dp becomes 3px.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // Passes a pixel size. For example, 16sp at scaledDensity 3.0 becomes 48.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setTextColor(ContextCompat.getColor(getContext(), R.color.title_tinge));
        tabs.setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.white));
        // 0 means no background resource for the tabs.
        tabs.setTabBackground(0);
    }


    public class DiscoverPagerAdapter extends FragmentPagerAdapter {
        /**
         * Title order must match the positions in getItem and the position 1 check in
         * onPageScrolled.
         */
        private final String[] titles = {"\u4ed6\u5979", "\u6392\u884c\u699c"};

        public DiscoverPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Fragments are kept in fields so the click handler can call switchTop on the ranking
            // page.
            switch (position) {
                case 0:
                    if (fgmPeople == null) {
                        fgmPeople = new DiscoverFragmentPeople();
                    }
                    fragment = fgmPeople;
                    break;
                case 1:
                    if (fgmTop == null) {
                        fgmTop = new DiscoverFragmentTop();
                    }
                    fragment = fgmTop;
                    break;

                // Unreachable while getCount is 2; it falls back to the people page.
                default:
                    if (fgmPeople == null) {
                        fgmPeople = new DiscoverFragmentPeople();
                    }
                    fragment = fgmPeople;
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired through onResume and onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
