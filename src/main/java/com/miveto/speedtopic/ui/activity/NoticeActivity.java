/*
 * Shows notice messages from the local chat message store in a pull-to-refresh list, for one fixed
 * conversation of the logged-in user. onCreate builds a ChatMessageManager for the session's user
 * id, sets up the views and starts a NoticeLoadTask. fetchNotices reads pages of 12 and lowers the
 * shared cursor field to the smallest id it has seen, so later calls pass that lower id.
 * refreshConversations marks the conversation read and sends two broadcasts, and the static
 * isResumed flag tells whether this screen is in the foreground.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.adapter.NoticeAdapter;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;
import com.miveto.speedtopic.util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeActivity extends BaseActivity {
    ListView listView;
    NoticeAdapter adapter;
    PullToRefreshListView refreshListView;
    /**
     * Starts at the largest int so the first query is not bounded by any loaded id; fetchNotices
     * only ever lowers it.
     */
    Integer cursor = Integer.MAX_VALUE;
    private int currentUserId;
    private int conversationId;
    private SessionManager accountManager;
    private ChatMessageManager conversationManager;
    private String token;
    private TextView titleView;
    /**
     * Static, so other classes can read it without an instance; it is true only between onResume
     * and onPause.
     */
    public static boolean isResumed = false;

    final void loadData(boolean loadMore) {
        new NoticeLoadTask(this, loadMore).execute();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTopTitle);
        titleView.setText("通知");
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The (false, true) proxy targets the end-of-list loading layout, so these labels apply
        // when pulling up to load more.
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("查看更多");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("疯狂加载中...");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载");
        refreshListView.setOnRefreshListener(new NoticeRefreshListener(this));
        listView = refreshListView.getRefreshableView();
        registerForContextMenu(listView);
    }

    private void initListeners() {
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new NoticeBackClickListener(this));
    }

    final void refreshConversations() {
        // Marks the conversation read first, so that state is already stored when the two
        // broadcasts go out.
        this.conversationManager.markAsRead(this.conversationId);
        sendBroadcast(new Intent("android.intent.action.IM_BROADCAST_UPDATE_CONVERSATION"));
        sendBroadcast(new Intent("android.intent.action.IM_BROADCAST_UPDATE_NAVIGATION"));
    }

    final void loadMoreNotices() {
        new NoticeLoadMoreTask(this).execute();
    }

    final ArrayList<ChatMessage> fetchNotices() {
        List<ChatMessage> localDbNoticeMessages = this.conversationManager.getMessages(this.conversationId, this.cursor.intValue(), 12);
        // Reverses whatever order getMessages returns before the list is scanned and handed out.
        Collections.reverse(localDbNoticeMessages);
        // Keep the smallest loaded message id as the paging cursor
        for (int i = 0; i < localDbNoticeMessages.size(); i++) {
            // Example: with cursor at MAX_VALUE and ids 40 down to 29 loaded, the cursor ends at
            // 29 for the next call.
            if (this.cursor.intValue() > localDbNoticeMessages.get(i).getId()) {
                this.cursor = localDbNoticeMessages.get(i).getId();
            }
        }
        // The cast throws ClassCastException unless getMessages returns an ArrayList.
        return (ArrayList) localDbNoticeMessages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        this.accountManager = SessionManager.getInstance(this);
        this.token = this.accountManager.getToken();
        // parseInt throws NumberFormatException if the stored uid is null or not numeric.
        this.currentUserId = Integer.parseInt(this.accountManager.getUid());
        this.conversationManager = new ChatMessageManager(this, this.currentUserId);
        // Fixed conversation id, used by both fetchNotices and refreshConversations.
        this.conversationId = 100;
        initViews();
        initListeners();
        loadData(false);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }
}
