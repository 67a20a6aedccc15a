/*
 * Lists the stored notices and clears their unread state. Each load queries all notices by
 * creation time, newest first, sets a new adapter, marks unread notices read in one transaction,
 * broadcasts that change, and cancels the notification of every notices-type conversation. Loading
 * runs once in onCreate and again on every new-notice broadcast while the screen exists. One Realm
 * instance lives from onCreate to onDestroy, and the receiver is unregistered before the Realm
 * closes.
 */
package com.miveto.speedtopic.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.Notice;
import com.miveto.speedtopic.ui.adapters.NoticeAdapter;
import com.miveto.speedtopic.ui.base.BaseActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The stored notices, newest first. Showing them marks them read; notices that arrive while the
 * list is open are shown and marked read too.
 */
public class NoticeListActivity extends BaseActivity {

    private Realm realm;
    private ListView listView;
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        realm = Realm.getDefaultInstance();

        initNavgationBar();
        tvNavTitle.setText("通知");
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.tv_empty));

        loadNotices();

        mReceiver = new MyReceiver();
        // Registered after the first load; each broadcast repeats the whole load, marking
        // included, so a notice that arrives while the list is open is read at once.
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.BROADCAST_NOTICE_NEW"));
    }

    private void loadNotices() {
        // A new adapter is built on each load, not refreshed in place.
        listView.setAdapter(new NoticeAdapter(context,
                realm.where(Notice.class).findAllSorted("createdUnixTime", Sort.DESCENDING)));
        markAllAsReaded();
    }

    /**
     * Marks every unread notice read, tells the conversation list, and removes the notices'
     * notifications.
     */
    private void markAllAsReaded() {
        RealmResults<Notice> unreadNotices = realm.where(Notice.class).equalTo("readed", false).findAll();
        // With nothing unread there is no transaction and no broadcast, so reloading a list that
        // is already read writes nothing.
        if (!unreadNotices.isEmpty()) {
            realm.beginTransaction();
            for (Notice notice : unreadNotices) {
                notice.realmSet$readed(true);
            }
            realm.commitTransaction();

            // Receivers of this broadcast, such as the conversation list, can update their unread
            // counts.
            sendBroadcast(new Intent("android.intent.action.BROADCAST_NOTICE_MARK_AS_READED"));
            LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_NOTICE_MARK_AS_READED");
        }

        // Notifications are cancelled on every load, even when nothing was unread.
        for (Conversation conversation : realm.where(Conversation.class)
                .equalTo("type", Conversation.ConversationType.Notices.rawValue()).findAll()) {
            NotificationUtils.cancelChatNotification(conversation);
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for an activity-registered receiver, so the Realm can be
            // used here.
            loadNotices();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps any late broadcast from querying a closed Realm.
        unregisterReceiver(mReceiver);
        realm.close();
        super.onDestroy();
    }
}
