package com.miveto.speedtopic.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.serviceapis.FeedsAPI;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.topics.TopicsFragmentFeeds;
import com.miveto.speedtopic.ui.topics.TopicsFragmentTopics;
import com.miveto.speedtopic.ui.widget.astuetz.PagerSlidingTabStrip;

/**
 * The topics tab: the feeds and the topics, as two pages.
 */
public class FragmentTopics extends BaseFragment {

    private ViewPager pager;
    private TopicsFragmentFeeds fgmFeeds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_topics, container, false);
        pager = (ViewPager) mView.findViewById(R.id.viewPager);
        pager.setAdapter(new TopicsPagerAdapter(getChildFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setTextColor(ContextCompat.getColor(getContext(), R.color.title_tinge));
        tabs.setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.white));
        return mView;
    }

    /**
     * After a feed is created, the newest feeds are shown, so it appears at the top.
     */
    public void afterCreateFeed() {
        pager.setCurrentItem(0);
        fgmFeeds.switchType(FeedsAPI.FeedsType.Normal);
    }

    private class TopicsPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"动态", "话题"};

        TopicsPagerAdapter(FragmentManager fm) {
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
            if (position == 0) {
                fgmFeeds = new TopicsFragmentFeeds();
                return fgmFeeds;
            }
            return new TopicsFragmentTopics();
        }
    }
}
