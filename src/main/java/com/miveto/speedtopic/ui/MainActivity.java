/*
 * Hosts the four main pages in a ViewPager with text tabs, and starts background syncing for a
 * signed-in user. The layout is built only the first time onShowFront runs; after that, the method
 * only routes. onNewIntent also routes, but only once the pager exists. Routing reads a target
 * page code from the intent, moves to the message page, and opens the chat or the notices list on
 * top of it. restart relaunches the screen in a fresh task, and beforeFinish stops the IM
 * connection.
 */
package com.miveto.speedtopic.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.OnlineConfigUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.SystemAPI;
import com.miveto.speedtopic.helpers.serviceapis.UserAPI;
import com.miveto.speedtopic.ui.activitys.NoticeListActivity;
import com.miveto.speedtopic.ui.base.BaseMainActivity;
import com.miveto.speedtopic.ui.chat.ChatActivity;

/**
 * The main screen: the four tabs topics, discover, message and more.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Intent extra holding one of the TARGET_PAGE codes; if it is absent, no routing happens.
     */
    public static final String KEY_TARGET_PAGE = "target_page";
    public static final int TARGET_PAGE_CHAT = 120;
    public static final int TARGET_PAGE_NOTICES = 121;

    private ViewPager pager;
    private TextView[] tabViews;

    /**
     * Starts what a signed-in user needs while the app runs: the IM connection (which fetches the
     * unread messages once connected), the heartbeat, the online configs, the unread feed
     * conversations and notices, and the user's own info.
     */
    @Override
    protected void onBoot() {
        // Online configs are fetched whether or not anyone is signed in; every step inside the
        // check needs the stored user id and token.
        OnlineConfigUtil.getInstance().startGetConfigs();
        UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
        if (sp.isLogined()) {
            IMCore.getInstance().tryStartConnect(sp.getUserID(), sp.getAccessToken());
            SystemAPI.startHeartbeat();
            MfApplication.getApplication().syncUnreadFeedConversation(null);
            MfApplication.getApplication().syncUnreadNotices(null);
            UserAPI.syncMyInfoAndDoFurtherAction(null);
        }
    }

    /**
     * Boots the main screen again, as the only screen left: after a user signs in.
     */
    public static void restart(Context context) {
        MfApplication.getApplication().needReboot();
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears every existing activity in the task, so the new
        // MainActivity is its only one; NEW_TASK also lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onShowFront() {
        // pager doubles as the built-once flag: null means the layout has not been set yet.
        if (pager == null) {
            setContentView(R.layout.activity_main);
            pager = (ViewPager) findViewById(R.id.main_pager);
            // A limit of 3 off-screen pages keeps all four pages alive from any position, so
            // switching tabs does not rebuild fragments.
            pager.setOffscreenPageLimit(3);
            pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
            tabViews = new TextView[]{(TextView) findViewById(R.id.tab_topics), (TextView) findViewById(R.id.tab_discover),
                    (TextView) findViewById(R.id.tab_message), (TextView) findViewById(R.id.tab_more)};
            for (int i = 0; i < tabViews.length; i++) {
                // Copied into a final local so each listener captures its own index.
                final int position = i;
                tabViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // false skips the scroll animation; the page change listener below then
                        // recolors the tabs.
                        pager.setCurrentItem(position, false);
                    }
                });
            }
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            // onPageSelected does not fire for the initial page, so tab 0 is colored by hand.
            selectTab(0);
        }
        routeTargetPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent in later calls, such as onShowFront.
        setIntent(intent);
        // Before the layout exists, onShowFront routes the stored intent instead.
        if (pager != null) {
            routeTargetPage(intent);
        }
    }

    @Override
    protected void beforeFinish() {
        IMCore.getInstance().stop();
    }

    /**
     * The pages a notification asks for (see NotificationUtils): 120 the chat of
     * key_conversation_id, 121 the notices.
     */
    private void routeTargetPage(Intent intent) {
        // The default 0 matches neither code, so intents without the extra do nothing.
        int targetPage = intent.getIntExtra(KEY_TARGET_PAGE, 0);
        // Removing the extra stops a later onShowFront on the same intent from opening the chat or
        // notices a second time.
        intent.removeExtra(KEY_TARGET_PAGE);
        if (targetPage == TARGET_PAGE_CHAT) {
            // Page 2 is FragmentMessage; the chat starts on top of it, so going back lands on the
            // message tab.
            pager.setCurrentItem(2, false);
            startActivity(ChatActivity.createIntent(this, intent.getStringExtra("key_conversation_id")));
        } else if (targetPage == TARGET_PAGE_NOTICES) {
            pager.setCurrentItem(2, false);
            startActivity(new Intent(this, NoticeListActivity.class));
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            // Only the tab at position gets colorPrimary; every other tab gets text_deep.
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.colorPrimary : R.color.text_deep));
        }
    }

    private static class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentTopics();
                case 1:
                    return new FragmentDiscover();
                case 2:
                    return new FragmentMessage();
                default:
                    // Position 3 and any higher position land here; getCount keeps positions
                    // within 0 to 3.
                    return new FragmentMore();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
