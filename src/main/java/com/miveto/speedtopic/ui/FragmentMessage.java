/*
 * Shows the conversation list, which is a Realm query of Conversation rows sorted by update time
 * and fed to a ConversationsAdapter, under a pinned header row that sums up feed conversations.
 * One Realm instance serves the query, the adapter and the header lookups. It is opened in
 * onCreate and closed in onDestroy. Any of eight broadcast actions rebuilds the adapter and header
 * through initListView. An IMCore state listener rewrites the nav title and the loading indicator
 * on the UI thread. Resume and pause switch the static isActive flag on and off.
 */
package com.miveto.speedtopic.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.FeedConversationHelper;
import com.miveto.speedtopic.ui.activitys.ContactsActivity;
import com.miveto.speedtopic.ui.activitys.NoticeListActivity;
import com.miveto.speedtopic.ui.adapters.ConversationsAdapter;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.chat.ChatActivity;
import com.miveto.speedtopic.ui.topics.FeedConversationActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class FragmentMessage extends BaseFragment {
    private View mView;
    private TextView tvNavTitle;

    private ImageView ivNavRight;

    private MyReceiver mReceiver;

    private ListView conversationsList;

    /**
     * Realm results sorted by updatedUnixTime, newest first. They are reassigned on every
     * onCreateView and handed to the adapter on each rebuild.
     */
    RealmResults<Conversation> conversations;
    ConversationsAdapter adapter;
    /**
     * The query, the adapter and the feed header all read through this instance, so it must stay
     * open for every view this fragment creates.
     */
    private Realm realm;

    private View layoutEmpty;
    private TextView tvEmpty;

    private TextView tvJoinedContent;
    /**
     * Visible only when FeedConversationHelper reports at least one unread feed conversation.
     */
    private ImageView joinedImgRedPoint;
    private LinearLayout layoutConversationJoined;

    private View loadingView;

    public FragmentMessage() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realm = Realm.getDefaultInstance();
    }

    /**
     * Static, so the flag is shared across all instances. It is true only between onFragmentResume
     * and onFragmentPause.
     */
    static public boolean isActive = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_message, container, false);

        // Descending order puts the conversation with the largest updatedUnixTime at the top of
        // the list.
        conversations = realm.where(Conversation.class).findAllSorted("updatedUnixTime", Sort.DESCENDING);

        // initComponent must run first because bindEvent and initListView use the views it looks
        // up. initListView also needs conversations, assigned just above.
        initComponent();
        bindEvent();
        initListView();

        // The listener stays registered until onDestroy, so its callbacks can arrive while no
        // activity is attached. A view created again replaces the earlier view's listener and
        // receiver.
        if (stateListener != null) {
            IMCore.getInstance().removeStateListener(stateListener);
        }
        bindIMState();

        // init broadcast receiver
        if (mReceiver != null) {
            // Dropping the previous receiver first keeps a single receiver registered, so one
            // broadcast triggers one rebuild rather than several.
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_NEW_MESSAGES");
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION");
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_MESSAGE_STATE_CHANGED");
        intentFilter.addAction("android.intent.action.BROADCAST_CHAT_MARK_AS_READED");

        intentFilter.addAction("android.intent.action.BROADCAST_NOTICE_NEW");
        intentFilter.addAction("android.intent.action.BROADCAST_NOTICE_MARK_AS_READED");

        intentFilter.addAction("android.intent.action.FEED_CONVERSATION_NEW");
        intentFilter.addAction("android.intent.action.FEED_CONVERSATION_MARK_AS_READED");

        // Registered on the activity, so it keeps firing while the activity lives, not just while
        // this view is shown.
        getActivity().registerReceiver(mReceiver, intentFilter);

        return mView;
    }

    //region init views
    private void initComponent() {
        tvNavTitle = (TextView) mView.findViewById(R.id.tvNavTitle);

        tvNavTitle.setText("聊天");
        loadingView = mView.findViewById(R.id.connect_loading);

        ivNavRight = (ImageView) mView.findViewById(R.id.ivNavRight);
        ivNavRight.setImageResource(R.drawable.icon_contacts);

        conversationsList = (ListView) mView.findViewById(R.id.list_conversations);

        layoutEmpty = mView.findViewById(R.id.layout_empty);
        tvEmpty = (TextView) layoutEmpty.findViewById(R.id.tv_empty);
        tvEmpty.setText("暂无消息，也许你该主动一点咯");

        // The header is inflated with no parent; the ListView supplies its layout params when it
        // is added as a header.
        layoutConversationJoined = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_conversation_feed, null);
        tvJoinedContent = (TextView) layoutConversationJoined.findViewById(R.id.tv_content);
        joinedImgRedPoint = (ImageView) layoutConversationJoined.findViewById(R.id.img_red_point);
        joinedImgRedPoint.setVisibility(View.GONE);

        // The false argument makes the header unselectable, so it never reaches onItemClick. Its
        // own click listener in bindEvent opens the feed conversations instead.
        conversationsList.addHeaderView(layoutConversationJoined, null, false);
    }

    private void bindEvent() {
        conversationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView's header-aware adapter, so position
                // already counts the header row. Reading from conversations directly would be off
                // by one. The null check skips any position that maps to no Conversation.
                Conversation conv = (Conversation)parent.getItemAtPosition(position);
                if (conv != null) {
                    // A Notices-type conversation opens the notice list. Every other type opens
                    // ChatActivity with the conversation's ID.
                    if (conv.realmGet$type() == Conversation.ConversationType.Notices.rawValue()) {
                        Intent intent = new Intent(getContext(), NoticeListActivity.class);
                        startActivity(intent);
                    }
                    else {
                        Intent intent = ChatActivity.createIntent(getContext(), conv.realmGet$ID());
                        startActivity(intent);
                    }
                }
            }
        });

        conversationsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false reports the long press as unhandled, and nothing else happens.
                return false;
            }
        });

        ivNavRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ContactsActivity.class);
                startActivity(intent);
            }
        });

        layoutConversationJoined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), FeedConversationActivity.class);
                startActivity(intent);

            }
        });
    }

    private void initListView() {
        // Each call builds a new adapter and replaces the list's adapter, so every broadcast
        // reloads the whole list from the current results.
        adapter = new ConversationsAdapter(getContext(), realm);
        adapter.setData(conversations);
        conversationsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // render pin feed group
        assignJoinedConversation();
    }

    /**
     * Fills the header from Realm. With a valid latest feed message, its text is shown and the red
     * dot follows the unread count: 3 gives visible, 0 gives gone. With no message, placeholder
     * text is shown and the dot is hidden.
     */
    private void assignJoinedConversation() {

        String msgText = FeedConversationHelper.latestValidFeedMessageTextInRealm(realm);
        if (msgText != null) {
            tvJoinedContent.setText(msgText);

            boolean unreaded = FeedConversationHelper.countOfUnreadFeedConversationInRealm(realm) > 0;
            if (unreaded) {
                joinedImgRedPoint.setVisibility(View.VISIBLE);
            } else {
                joinedImgRedPoint.setVisibility(View.GONE);
            }

        } else {
            tvJoinedContent.setText("暂无消息");

            joinedImgRedPoint.setVisibility(View.GONE);
        }
    }
    //endregion

    //region IM State Changed listener
    private IMCore.StateListener stateListener;
    /**
     * Each of the four callbacks checks getActivity() first and then posts its view changes with
     * runOnUiThread. The views are therefore touched on the UI thread whichever thread IMCore
     * calls from.
     */
    private void bindIMState() {
        stateListener = new IMCore.StateListener() {
            @Override
            public void onConnecting() {
                // getActivity() returns null while the fragment is detached. The update is then
                // dropped, and the title stays as it was until the next callback.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNavTitle.setText("连接中...");
                            // While connecting, the loading view is shown; it stays visible until
                            // onConnectStateChanged or onFetchCompletion hides it.
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onConnectStateChanged(final boolean connected) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            if (connected) {
                                tvNavTitle.setText("聊天");
                            } else {
                                tvNavTitle.setText("聊天(未连接)");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFetching() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            tvNavTitle.setText("收取中...");
                        }
                    });
                }
            }

            @Override
            public void onFetchCompletion(final boolean connected) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            if (connected) {
                                tvNavTitle.setText("聊天");
                            } else {
                                tvNavTitle.setText("聊天(未连接)");
                            }
                        }
                    });
                }
            }
        };

        IMCore.getInstance().addStateListener(stateListener);
    }
    //endregion

    //region Dealing broadcast
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's action and extras are ignored. Every registered action leads to the
            // same full rebuild of the list and header.
            initListView();
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Other code can read isActive to tell whether this message screen is currently showing.
        isActive = true;
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter and the results read through this instance, so after this point they can no
        // longer load rows.
        realm.close();

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }

        if (stateListener != null) {
            // Without this, IMCore would keep this fragment reachable through the listener and
            // call back into its dead views.
            IMCore.getInstance().removeStateListener(stateListener);
        }
    }
    //endregion
}
