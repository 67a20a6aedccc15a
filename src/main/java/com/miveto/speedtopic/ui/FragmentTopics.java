/*
 * Builds the topics tab as a two-page ViewPager with a tab strip, plus a label that names the
 * current feed type. The starting type is read from saved usage state. Choosing a type in the
 * picker, or calling afterCreateFeed, jumps to the first page and hands the type to the feeds
 * fragment. The adapter records that fragment when it creates page 0.
 */
package com.miveto.speedtopic.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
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
    /**
     * Assigned only in the adapter's getItem for position 0, so it is null until the pager has
     * created that page; switchType depends on it.
     */
    private TopicsFragmentFeeds fgmFeeds;
    private TextView tvFeedsType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_topics, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // hosting activity.
        pager.setAdapter(new TopicsPagerAdapter(getChildFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setTextColor(ContextCompat.getColor(getContext(), R.color.title_tinge));
        tabs.setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tvFeedsType = (TextView) rootView.findViewById(R.id.tv_feeds_type);
        FeedsAPI.FeedsType type = FeedsAPI.FeedsType.parse(UserSharedPreferencesUtil.UsageState.getString(TopicsFragmentFeeds.KEY_PREF_FEEDS_TYPE));
        // A null parse result, such as when nothing is stored, falls back to Hot's name.
        tvFeedsType.setText((type != null ? type : FeedsAPI.FeedsType.Hot).typeName());
        tvFeedsType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFeedsType();
            }
        });
        return rootView;
    }

    /**
     * The feeds are shown by one type: hot, newest, nearby, friends' or subscribed topics'.
     */
    private void chooseFeedsType() {
        // Names are built in values() order, so the dialog's which index maps straight back to
        // types[which].
        final FeedsAPI.FeedsType[] types = FeedsAPI.FeedsType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].typeName();
        }
        new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Page 0 is the feeds page, so the user lands on the list that is being switched.
                pager.setCurrentItem(0);
                switchType(types[which]);
            }
        }).show();
    }

    private void switchType(FeedsAPI.FeedsType type) {
        tvFeedsType.setText(type.typeName());
        // The label and the feeds fragment are updated in the same call, so the label names the
        // type that is shown.
        fgmFeeds.switchType(type);
    }

    /**
     * After a feed is created, the newest feeds are shown, so it appears at the top.
     */
    public void afterCreateFeed() {
        pager.setCurrentItem(0);
        switchType(FeedsAPI.FeedsType.Normal);
    }

    private class TopicsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Also fixes the page count at two: index 0 is feeds and index 1 is topics.
         */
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
            // FragmentPagerAdapter calls getItem only when it has no existing fragment for a
            // position; the new feeds fragment is kept so switchType can reach it.
            if (position == 0) {
                fgmFeeds = new TopicsFragmentFeeds();
                return fgmFeeds;
            }
            return new TopicsFragmentTopics();
        }
    }
}
