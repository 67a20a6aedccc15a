/*
 * Shows one topic's feeds in three swipeable tabs (newest, hot, members) and lets the user follow
 * or unfollow the topic or post a new feed in it. The topic is handed over through the
 * application's shared tempData map rather than the Intent: createIntent puts it there, and
 * onCreate takes it out and finishes at once if it is absent. onCreate then opens a Realm, builds
 * the pager, whose adapter creates the three fragments lazily and caches them, and fetches fresh
 * topic details. The bottom action bar stays hidden until that fetch succeeds. Follow changes go
 * to the server first and are copied into Realm only after the server accepts them.
 */
package com.miveto.speedtopic.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.helpers.serviceapis.TopicsMoreAPI;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.realms.TopicHelper;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.widget.astuetz.PagerSlidingTabStrip;

import io.realm.Realm;

import org.json.JSONObject;

public class TopicFeedsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which createIntent parks the Topic in tempData; onCreate reads and removes it with
     * the same key.
     */
    private static final String KEY_TOPIC = "key_topic";
    /**
     * Request code checked in onActivityResult to tell a finished CreateFeedActivity apart from
     * other results.
     */
    private static final int REQUEST_CREATE_FEED = 101;

    private View layoutBottomActions;
    private TextView tvCaredBtn;
    private TextView tvChatBtn;

    private ViewPager pager;
    private TopicFeedsFragmentMembers fgmMembers;
    private TopicFeedsFragmentHot fgmHot;
    private TopicFeedsFragmentNew fgmNew;

    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private Realm realm;

    private Topic topic;

    /**
     * The topic stays in the shared map until the next onCreate removes it, so a second call
     * before then overwrites the first topic.
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicFeedsActivity.class);
        MfApplication.getApplication().tempData.put(TopicFeedsActivity.KEY_TOPIC, topic);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_feeds_activity);

        // The entry is removed after reading so a later launch cannot pick up this topic. An
        // activity created again without a fresh createIntent call finds no entry and closes
        // below.
        if (MfApplication.getApplication().tempData.containsKey(TopicFeedsActivity.KEY_TOPIC)) {
            this.topic = (Topic) MfApplication.getApplication().tempData.get(TopicFeedsActivity.KEY_TOPIC);
            MfApplication.getApplication().tempData.remove(TopicFeedsActivity.KEY_TOPIC);
        }
        // Returning right after finish skips opening Realm, so realm stays null and the null check
        // in onDestroy skips close.
        if (this.topic == null) {
            Toast.makeText(this.context, "数据异常", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }

        // Opened on the main thread. Every later transaction runs inside runOnUiThread, so it uses
        // this instance on the same thread, and onDestroy closes it.
        this.realm = Realm.getDefaultInstance();
        this.dm = this.getResources().getDisplayMetrics();
        this.initComponent();
        this.getTopicInfo();
    }

    private void initComponent() {
        this.pager = (ViewPager) this.findViewById(R.id.viewPager);
        this.tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
        // With three pages, a limit of 2 keeps every fragment alive whichever tab is shown, so the
        // cached fragment fields stay attached.
        this.pager.setOffscreenPageLimit(2);
        this.pager.setAdapter(new TopicFeedsPagerAdapter(getSupportFragmentManager()));
        this.tabs.setViewPager(this.pager);
        this.setTabsValue();

        //导航条
        this.initNavgationBar();
        this.tvNavTitle.setText(this.topic.realmGet$name());
        // The right nav icon is hidden, and onClick has no case for it, so its listener does
        // nothing.
        this.ivNavRight.setVisibility(View.GONE);
        this.ivNavLeft.setOnClickListener(this);
        this.ivNavRight.setOnClickListener(this);

        this.layoutBottomActions = this.findViewById(R.id.layout_bottom_actions);
        // Hidden until getTopicInfo succeeds, so the follow and post buttons appear only once the
        // server has reported the subscribed state; if that request fails, the bar stays hidden.
        this.layoutBottomActions.setVisibility(View.GONE);
        this.tvCaredBtn = (TextView) this.layoutBottomActions.findViewById(R.id.tv_cared_btn);
        this.tvChatBtn = (TextView) this.layoutBottomActions.findViewById(R.id.tv_chat_btn);
        this.tvCaredBtn.setOnClickListener(this);
        this.tvChatBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivNavLeft:
                this.finish();
                break;
            case R.id.tv_cared_btn:
                this.subscribeAction();
                break;
            case R.id.tv_chat_btn:
                // When checkLogin fails, nothing is started.
                if (this.topic != null && AppUtil.checkLogin(this.context)) {
                    this.startActivityForResult(CreateFeedActivity.createIntent(this.context, this.topic), TopicFeedsActivity.REQUEST_CREATE_FEED);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.realm != null) {
            this.realm.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful post jumps to the newest tab (index 0) and reloads it so the new feed
        // shows; any other result, including a cancel, changes nothing.
        if (requestCode == TopicFeedsActivity.REQUEST_CREATE_FEED && resultCode == RESULT_OK) {
            this.pager.setCurrentItem(0);
            if (this.fgmNew != null) {
                this.fgmNew.refreshWallList();
            }
        }
    }

    /**
     * Sizes are given in dp or sp, converted to pixels through the display metrics, then truncated
     * by the int cast. At density 2.0 the 0.5dp underline becomes 1px, but at density 1.0 it
     * becomes 0.5 and truncates to 0px. 14sp at a scaled density of 3.0 becomes 42px.
     */
    private void setTabsValue() {
        //是否平分
        this.tabs.setShouldExpand(true);
        //设置Tab分割线的颜色
        this.tabs.setDividerColor(Color.TRANSPARENT);
        //设置Tab下划线高度
        this.tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, this.dm));
        //设置Tab Indicator的高度
        this.tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.dm));
        //设置Tab标题文字的大小
        this.tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, this.dm));
        //设置Tab标题文字的颜色
        this.tabs.setTextColor(ContextCompat.getColor(this.context, R.color.title_tinge));
        //选中的文字颜色
        this.tabs.setSelectedTextColor(ContextCompat.getColor(this.context, R.color.text_deep));
        //点击Tab时的背景色
        this.tabs.setTabBackground(0);
    }

    /**
     * Blocks a second follow toggle while one request is in flight; both callbacks in
     * subscribeAction clear it on the UI thread.
     */
    private boolean isRequestSubscribing = false;

    private void subscribeAction() {
        if (AppUtil.checkLogin(this.context) && this.topic != null && !this.isRequestSubscribing) {
            this.isRequestSubscribing = true;
            // The action is the inverse of the current state. It is captured as a final so the
            // callback applies exactly what was sent, even if getTopicInfo replaces topic in the
            // meantime.
            final boolean doSubscribe = !this.topic.realmGet$subscribed();
            TopicsMoreAPI.subscribeTopic(this.topic.realmGet$id(), doSubscribe, new ApiRequest.RequestCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError reqError) {
                    TopicFeedsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TopicFeedsActivity.this.isRequestSubscribing = false;
                            Toast.makeText(TopicFeedsActivity.this.context, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject data) {
                    TopicFeedsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TopicFeedsActivity.this.isRequestSubscribing = false;
                            // The local flag and the button label change only after the server
                            // accepts the request; a failure leaves both as they were.
                            TopicFeedsActivity.this.topic.realmSet$subscribed(doSubscribe);
                            if (doSubscribe) {
                                TopicFeedsActivity.this.tvCaredBtn.setText("已关注");
                            } else {
                                TopicFeedsActivity.this.tvCaredBtn.setText("关注");
                            }
                            // The response can arrive after onDestroy has closed Realm; the label
                            // is still updated, but the local copy is then skipped.
                            if (TopicFeedsActivity.this.realm.isClosed()) {
                                return;
                            }
                            // Realm holds only followed topics: following saves this topic, and
                            // unfollowing deletes the stored copy looked up by id, if there is
                            // one.
                            if (doSubscribe) {
                                TopicFeedsActivity.this.realm.beginTransaction();
                                TopicHelper.saveTopic(TopicFeedsActivity.this.topic, TopicFeedsActivity.this.realm);
                                TopicFeedsActivity.this.realm.commitTransaction();
                            } else {
                                Topic delTopic = TopicHelper.topicWithTopicID(TopicFeedsActivity.this.topic.realmGet$id(), TopicFeedsActivity.this.realm);
                                if (delTopic != null) {
                                    TopicFeedsActivity.this.realm.beginTransaction();
                                    delTopic.deleteFromRealm();
                                    TopicFeedsActivity.this.realm.commitTransaction();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void getTopicInfo() {
        // Fetched once per onCreate; a parsed result replaces the topic handed over by
        // createIntent.
        TopicsAPI.topicDetail(this.topic.realmGet$id(), new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError reqError) {
                TopicFeedsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TopicFeedsActivity.this.isRequestSubscribing = false;
                        Toast.makeText(TopicFeedsActivity.this.context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject data) {
                TopicFeedsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If parsing yields null, the old topic is kept and the bar below still
                        // uses its subscribed flag.
                        Topic newTopic = Topic.parse(data);
                        if (newTopic != null) {
                            TopicFeedsActivity.this.topic = newTopic;
                            // Follows the same rule as subscribeAction, so a followed topic is
                            // saved here. An unfollowed result deletes nothing.
                            if (TopicFeedsActivity.this.topic.realmGet$subscribed()) {
                                if (TopicFeedsActivity.this.realm != null && !TopicFeedsActivity.this.realm.isClosed()) {
                                    TopicFeedsActivity.this.realm.beginTransaction();
                                    TopicHelper.saveTopic(TopicFeedsActivity.this.topic, TopicFeedsActivity.this.realm);
                                    TopicFeedsActivity.this.realm.commitTransaction();
                                }
                            }
                        }
                        if (TopicFeedsActivity.this.topic.realmGet$subscribed()) {
                            TopicFeedsActivity.this.tvCaredBtn.setText("已关注");
                        } else {
                            TopicFeedsActivity.this.tvCaredBtn.setText("关注");
                        }
                        TopicFeedsActivity.this.layoutBottomActions.setVisibility(View.VISIBLE);
                        // Only the newest-feeds fragment receives the new topic; the hot and
                        // members fragments keep the object they were given in getItem.
                        if (TopicFeedsActivity.this.fgmNew != null) {
                            TopicFeedsActivity.this.fgmNew.setTopic(TopicFeedsActivity.this.topic);
                        }
                    }
                });
            }
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so each
     * fragment is built once and cached in the activity's fields. Those fields are how
     * onActivityResult and getTopicInfo reach the fragments.
     */
    public class TopicFeedsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The title order fixes the tab positions: 0 newest, 1 hot, 2 members. getCount follows
         * this array's length, so adding a title also needs a case in getItem.
         */
        private final String[] titles = {"最新", "热门", "他她"};

        public TopicFeedsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    // Each fragment gets the current topic as a public field right after creation
                    // and before it is attached, so its first load has an id to request.
                    if (TopicFeedsActivity.this.fgmNew == null) {
                        TopicFeedsActivity.this.fgmNew = new TopicFeedsFragmentNew();
                        TopicFeedsActivity.this.fgmNew.topic = TopicFeedsActivity.this.topic;
                    }
                    fragment = TopicFeedsActivity.this.fgmNew;
                    break;
                case 1:
                    if (TopicFeedsActivity.this.fgmHot == null) {
                        TopicFeedsActivity.this.fgmHot = new TopicFeedsFragmentHot();
                        TopicFeedsActivity.this.fgmHot.topic = TopicFeedsActivity.this.topic;
                    }
                    fragment = TopicFeedsActivity.this.fgmHot;
                    break;
                case 2:
                    if (TopicFeedsActivity.this.fgmMembers == null) {
                        TopicFeedsActivity.this.fgmMembers = new TopicFeedsFragmentMembers();
                        TopicFeedsActivity.this.fgmMembers.topic = TopicFeedsActivity.this.topic;
                    }
                    fragment = TopicFeedsActivity.this.fgmMembers;
                    break;
                // Not reached while getCount is 3; any other position falls back to the
                // newest-feeds fragment.
                default:
                    if (TopicFeedsActivity.this.fgmNew == null) {
                        TopicFeedsActivity.this.fgmNew = new TopicFeedsFragmentNew();
                        TopicFeedsActivity.this.fgmNew.topic = TopicFeedsActivity.this.topic;
                    }
                    fragment = TopicFeedsActivity.this.fgmNew;
                    break;
            }
            return fragment;
        }
    }
}
