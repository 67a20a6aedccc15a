/*
 * Lists the user's feed conversations from Realm in a ListView, adding 20 rows at a time.
 * realmFeedConversations is queried once in onCreate, displayedRange.location counts the rows
 * already appended, and lastTimeCount is a snapshot of the result size. Scrolling to the end calls
 * loadDatas. loadDatas appends the next local page after a 500 ms delay or, once the local rows
 * run out, asks the server for older conversations and appends those. A broadcast receiver resets
 * the list on new or read-marked conversation events, and onDestroy closes realm and unregisters
 * the receiver.
 */
package com.miveto.speedtopic.ui.topics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.CommonRange;
import com.miveto.speedtopic.helpers.serviceapis.FeedsConversationAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.FeedConversationHelper;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topics.adapters.FeedConversationAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :话题动态界面
 */
public class FeedConversationActivity extends BaseActivity {

    private ListView contentView;
    private LinearLayout layoutEmpty;
    private TextView tvEmpty;
    private View loadingFooterView;

    private Realm realm;
    /**
     * Query results read by position in pageOfFeedConversations; they can no longer be used once
     * onDestroy closes realm.
     */
    private RealmResults<FeedConversation> realmFeedConversations;


    private FeedConversationAdapter conversationAdapter;


    //分页
    protected final int bunchCount = 20;
    /**
     * location counts the local rows already appended to the adapter and length grows in step with
     * it.
     */
    protected CommonRange displayedRange = new CommonRange();
    /**
     * Size taken at the last reset, so rows added to Realm later are not paged in until
     * initWallList runs again.
     */
    protected int lastTimeCount = 0;
    /**
     * Makes sure only one page load runs at a time; loadDatas returns early while it is set.
     */
    private boolean isFetchingFeedGroups = false;

    private ConversationChangeReceiver mReceiver;

    public FeedConversationActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_activity_conversation);

        realm = Realm.getDefaultInstance();
        realmFeedConversations = FeedConversationHelper.feedConversationsInRealm(realm);

        initComponent();
        initWallList();

        mReceiver = new ConversationChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.FEED_CONVERSATION_NEW");
        filter.addAction("android.intent.action.FEED_CONVERSATION_MARK_AS_READED");
        registerReceiver(mReceiver, filter);
    }

    private void initComponent() {
        initNavgationBar();
        tvNavTitle.setText("参与的话题");

        contentView = (ListView) findViewById(R.id.content_view);
        loadingFooterView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        // The loading footer is added as a non-selectable row and is shown only while a page is
        // being fetched.
        contentView.addFooterView(loadingFooterView, null, false);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        tvEmpty = (TextView) layoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText("你还没有参与话题讨论");
        contentView.setEmptyView(layoutEmpty);

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires on scroll-state changes while the last position, the footer, is visible;
                // the loading guard in loadDatas drops repeats.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    loadDatas();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FeedConversation feedConversation = (FeedConversation) adapterView.getItemAtPosition(position);
                if (feedConversation.realmGet$feed() != null) {
                    // copyFromRealm hands the intent a detached Feed instead of a live Realm
                    // object.
                    Feed feed = realm.copyFromRealm(feedConversation.realmGet$feed());
                    startActivity(FeedDetailActivity.createIntent(context, feed));
                }
            }
        });

        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void initWallList() {
        // A full reset: new range, new size snapshot and a new empty adapter, so the list reloads
        // from the first row.
        displayedRange = new CommonRange();
        lastTimeCount = realmFeedConversations.size();

        conversationAdapter = new FeedConversationAdapter(context, new ArrayList<FeedConversation>());
        contentView.setAdapter(conversationAdapter);
        loadDatas();
    }

    /**
     * Reads count rows starting at displayedRange.location; the caller keeps location plus count
     * within lastTimeCount.
     */
    private List<FeedConversation> pageOfFeedConversations(final int count) {
        List<FeedConversation> pageFeeds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pageFeeds.add(realmFeedConversations.get(displayedRange.location + i));
        }
        return pageFeeds;
    }

    private void loadDatas() {
        if (isFetchingFeedGroups) {
            return;
        }
        isFetchingFeedGroups = true;
        loadingFooterView.setVisibility(View.VISIBLE);
        int newCount = bunchCount;
        // Clamps the page to the rows left; for example, with 45 rows at location 40 only 5 are
        // taken, and at location 45 newCount is 0, which switches to the server fetch.
        if (displayedRange.location + newCount >= lastTimeCount) {
            newCount = lastTimeCount - displayedRange.location;
        }
        if (newCount > 0) {
            final int finalNewCount = newCount;
            // Created on the UI thread, so handleMessage also runs there, 500 ms later.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The page can come due after onDestroy has closed realm.
                    if (realm.isClosed()) {
                        return;
                    }
                    isFetchingFeedGroups = false;
                    loadingFooterView.setVisibility(View.INVISIBLE);
                    List<FeedConversation> pageFeedConversations = pageOfFeedConversations(finalNewCount);
                    conversationAdapter.addAll(pageFeedConversations);
                    displayedRange.location += finalNewCount;
                    displayedRange.length += finalNewCount;
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);

        } else {
            // Server rows are appended directly and do not advance displayedRange or
            // lastTimeCount, so every later load at the end asks the server again.
            FeedsConversationAPI.syncFeedConversationsWithRequestDirection(FeedsConversationAPI.RequestDirection.Old, new FeedsConversationAPI.RequestFeedConversationsCallBack() {
                @Override
                public void onCompletion(final List<FeedConversation> feedConversations) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFetchingFeedGroups = false;
                            loadingFooterView.setVisibility(View.INVISIBLE);
                            conversationAdapter.addAll(feedConversations);
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Either registered action rebuilds the list from scratch through initWallList.
     */
    private class ConversationChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initWallList();
        }
    }
}
