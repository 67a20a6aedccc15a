/*
 * Base chat screen for one conversation. It loads that conversation's messages from Realm, shows
 * the newest bunch in a list, and lets a pull gesture reveal older messages one bunch at a time.
 * On open, it marks unread incoming messages as read locally and acks the newest of them to the
 * friend over the IM connection. Broadcasts link it to the rest of the app: it announces its
 * opening, closes when another screen opens on the same conversation, and reacts to new-message
 * and state-change broadcasts. displayedMessagesRange and lastTimeMessagesCount record which slice
 * of messages the adapter holds, and subclasses must keep them in step when they add rows.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.fayeim.FayeIMUtil;
import com.miveto.speedtopic.fayeim.FayeMessage;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.Recipient;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.ConversationHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatBase_Activity extends BaseActivity {

    /**
     * Intent extra key for the conversation ID, used both to start the screen and in the
     * open-screen broadcast.
     */
    protected static final String KEY_CONVERSATION_ID = "key_conversation_id";

    protected Realm realm;
    protected View layoutPage;
    protected TextView tvNavTitle;

    /**
     * Live results for this conversation, read by index with the last element treated as the
     * latest message.
     */
    protected RealmResults<Message> messages;

    protected String currentConversationID;

    protected ListView chatListView;
    protected ChatAdapter adapter;

    /**
     * True only between onResume and onPause; the subclass shows arriving messages at once only
     * while it holds.
     */
    protected boolean isActive = false;
    /**
     * Static ID of the conversation on screen; set in onCreate and onResume and emptied in
     * onPause.
     */
    public static String chattingConversationID = "";

    protected Conversation conversation;

    /**
     * Page size used both for the first load and for each pull for older messages.
     */
    protected final int messagesBunchCount = 20;
    /**
     * Slice of messages held by the adapter: location is the index in messages of the first shown
     * row, and length is how many rows are shown.
     */
    protected MessagesRange displayedMessagesRange = new MessagesRange();

    /**
     * Size of messages when the adapter was last synced; a later size above it gives the number of
     * messages that arrived since.
     */
    protected int lastTimeMessagesCount = 0;
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Builds the intent that opens ChatActivity on the given conversation; the ID is required,
     * since onCreate finishes on a null or empty one.
     */
    public static Intent createIntent(Context context, @NonNull String conversationID) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_CONVERSATION_ID, conversationID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_activity);

        // Opened before the checks below, so every early finish still reaches onDestroy with a
        // Realm to close; the receiver is not yet registered then and is skipped there.
        realm = Realm.getDefaultInstance();

        if (!UserSharedPreferencesUtil.getInstance().isLogined()) {
            Toast.makeText(context.getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currentConversationID = getIntent().getStringExtra(KEY_CONVERSATION_ID);
        if ((currentConversationID == null) || currentConversationID.isEmpty()) {
            finish();
            return;
        }

        // Set here as well as in onResume, which runs after onCreate.
        chattingConversationID = currentConversationID;

        // A conversation with no stored record ends the screen before any view is built.
        conversation = realm.where(Conversation.class).equalTo("ID", currentConversationID).findFirst();
        if (conversation == null) {
            finish();
            return;
        }
        messages = ConversationHelper.messagesOfConversation(conversation, realm);

        initComponent();
        bindEvent();

        // On open, every unread incoming message is marked, not only the latest.
        batchMarkMessagesAsReaded(true);
        // Sent before this screen's own receiver is registered below, so only an older screen on
        // the same conversation gets it and closes.
        sendOpenNewPageBroadcast();

        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_NEW_MESSAGES");
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
        intentFilter.addAction("android.intent.action.BROADCAST_OPEN_CHAT_ACTIVITY");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    protected void initComponent() {
        layoutPage = findViewById(R.id.layout_page);
        tvNavTitle = (TextView) findViewById(R.id.tvNavTitle);

        User withFriend = conversation.realmGet$withFriend();
        if (withFriend != null) {
            tvNavTitle.setText(withFriend.realmGet$nickname());
        }

        initPullToRefreshListView();
    }

    protected void bindEvent() {
        findViewById(R.id.ivNavLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initPullToRefreshListView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreData();
            }
        });
        initListView();
    }

    /**
     * Rebuilds the adapter from scratch around the last bunch, e.g. 53 messages gives range (33,
     * 20) and 7 gives (0, 7), and rebases lastTimeMessagesCount so later arrivals are counted from
     * now. The subclass also calls it to recover when counts do not match.
     */
    protected void initListView() {
        lastTimeMessagesCount = messages.size();
        if (messages.size() >= messagesBunchCount) {
            displayedMessagesRange = new MessagesRange(messages.size() - messagesBunchCount, messagesBunchCount);
        } else {
            displayedMessagesRange = new MessagesRange(0, messages.size());
        }

        List<Message> pageMessages = pageMessages(displayedMessagesRange.length);

        adapter = new ChatAdapter(context, realm);
        adapter.setData(pageMessages);
        chatListView = (ListView) findViewById(R.id.content_view);
        chatListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        tryScrollToBottom();
    }

    /**
     * Copies count messages starting at displayedMessagesRange.location, so callers must set
     * location first; after a pull this yields just the newly revealed older messages.
     */
    protected List<Message> pageMessages(int count) {
        List<Message> pageMessages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pageMessages.add(messages.get(displayedMessagesRange.location + i));
        }
        return pageMessages;
    }

    /**
     * When true, marks every unread one-to-one message not sent by me; other conversation types
     * mark nothing. When false, marks only the latest message. The broadcast and the Read ack of
     * the latest marked message to its sender go out only in these cases.
     */
    protected void batchMarkMessagesAsReaded(boolean updateOlderMessagesIfNeeded) {
        if ((messages == null) || messages.isEmpty()) {
            return;
        }

        Recipient recipient = conversation.recipient();
        Message latestMessage = messages.last();

        if ((recipient == null) || (latestMessage == null)) {
            return;
        }

        // Set only when something was marked locally, so the broadcast and ack below go out only
        // then.
        boolean needMarkInServer = false;

        if (updateOlderMessagesIfNeeded) {
            RealmResults<Message> filteredMessages = null;
            if (recipient.type == Conversation.ConversationType.OneToOne) {
                // Unread messages in this conversation whose sender is not me.
                filteredMessages = messages.where().equalTo("readed", false)
                        .findAll().where().notEqualTo("fromFriend.friendState", User.UserFriendState.Me.rawValue())
                        .findAll();
            }

            if (filteredMessages != null && !filteredMessages.isEmpty()) {
                needMarkInServer = true;
                // The ack names the newest of the messages just marked, not necessarily the
                // conversation's last message.
                latestMessage = filteredMessages.last();

                realm.beginTransaction();
                for (Message message : filteredMessages) {
                    message.realmSet$readed(true);
                }
                realm.commitTransaction();
            }
        } else {
            needMarkInServer = true;

            realm.beginTransaction();
            latestMessage.realmSet$readed(true);
            realm.commitTransaction();
        }

        if (needMarkInServer) {
            Intent intent = new Intent("android.intent.action.BROADCAST_CHAT_MARK_AS_READED");
            sendBroadcast(intent);
            LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_CHAT_MARK_AS_READED");

            // The friend hears over the IM that I read its messages up to the latest one marked.
            User withFriend = conversation.realmGet$withFriend();
            if (withFriend != null && IMCore.getInstance().isConnected()) {
                FayeMessage fayeMessage = new FayeMessage();
                fayeMessage.mid = latestMessage.realmGet$messageID();
                fayeMessage.imSendId = FayeIMUtil.convertToIMUID(withFriend.realmGet$userID(), "speedtopic");
                fayeMessage.imRecvId = FayeIMUtil.convertToIMUID(UserSharedPreferencesUtil.getInstance().getUserID(), "speedtopic");
                fayeMessage.time = latestMessage.realmGet$createdUnixTime();
                IMCore.getInstance().ackServerWithMessageState(fayeMessage, FayeMessage.FayeMessageState.Read);
            }
        }
    }

    protected void tryScrollToBottom() {
        // Selecting the last row brings the newest message into view.
        chatListView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Called from the receiver for each new-messages broadcast; the subclass decides whether to
     * show the messages now or later.
     */
    protected abstract void handleReceivedNewMessagesNotification(Intent intent);

    private MyReceiver mReceiver;

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.BROADCAST_CHAT_NEW_MESSAGES":
                    handleReceivedNewMessagesNotification(intent);
                    break;
                case "android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED":
                    refreshListView();
                    break;
                // Another chat screen has opened; this one closes only if the conversation
                // matches.
                case "android.intent.action.BROADCAST_OPEN_CHAT_ACTIVITY":
                    handleNeedCloseChatActivity(intent);
                    break;
            }
        }
    }

    private void sendOpenNewPageBroadcast() {
        Intent intent = new Intent("android.intent.action.BROADCAST_OPEN_CHAT_ACTIVITY");
        intent.putExtra(KEY_CONVERSATION_ID, currentConversationID);
        sendBroadcast(intent);
        LogUtil.d(TAG, "sendBroadcast: android.intent.action.BROADCAST_OPEN_CHAT_ACTIVITY, conversationID: " + currentConversationID);
    }

    /**
     * Waits 500 ms, then prepends up to one bunch of older messages. For example, location 25
     * gives 20 more, leaving location 5; the next pull adds 5; at location 0 nothing is added and
     * the spinner just stops.
     */
    private void loadMoreData() {
        // A Handler created without a looper binds to the calling thread's looper, here the main
        // thread that ran onRefresh, so the views can be touched in handleMessage.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // The screen may have been destroyed, and its Realm closed, since the pull.
                if (realm.isClosed()) {
                    return;
                }
                refreshLayout.setRefreshing(false);

                int newMessagesCount = messagesBunchCount;
                if ((displayedMessagesRange.location - newMessagesCount) < 0) {
                    newMessagesCount = displayedMessagesRange.location;
                }

                if (newMessagesCount > 0) {
                    displayedMessagesRange.location -= newMessagesCount;
                    displayedMessagesRange.length += newMessagesCount;

                    lastTimeMessagesCount = messages.size();

                    List<Message> pageMessages = pageMessages(newMessagesCount);
                    adapter.addAll(0, pageMessages);
                    // Selecting the last prepended row keeps the rows that were on screen just
                    // below it, so the list does not jump to the top.
                    chatListView.setSelection(newMessagesCount - 1);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    protected void refreshListView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        isActive = true;
        // Restored here after onPause emptied it.
        chattingConversationID = currentConversationID;

        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        chattingConversationID = "";

        if (adapter != null) {
            adapter.stopPlay();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // The adapter was built with this Realm, so it is destroyed before the Realm is
            // closed.
            adapter.destroy();
        }

        if (realm != null) {
            realm.close();
        }

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * currentConversationID is non-null here, because onCreate finishes on a null ID before the
     * receiver is registered.
     */
    private void handleNeedCloseChatActivity(Intent intent) {
        String conversationID = intent.getStringExtra(KEY_CONVERSATION_ID);
        if (currentConversationID.equals(conversationID)) {
            finish();
        }
    }

    /**
     * Mutable slice whose package-private fields are changed in place by loadMoreData and the
     * subclass.
     */
    public class MessagesRange {
        int location = 0;
        int length = 0;

        public MessagesRange() {
        }

        public MessagesRange(int location, int length) {
            this.location = location;
            this.length = length;
        }
    }
}
