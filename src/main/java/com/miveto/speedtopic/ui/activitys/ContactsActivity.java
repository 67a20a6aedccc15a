/*
 * Shows the friends stored in the local Realm and keeps the list current from three triggers: the
 * first load, a reload after the server friendship sync, and a reload on each contacts-changed
 * broadcast. Every load swaps in a new adapter over a fresh query. One Realm instance, opened in
 * onCreate and closed in onDestroy, serves the loads and the chat action. Tapping a friend creates
 * a local one-to-one conversation if none exists, then opens the chat screen by that
 * conversation's ID.
 */
package com.miveto.speedtopic.ui.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.helpers.serviceapis.UserAPI;
import com.miveto.speedtopic.realms.Conversation;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.adapters.ContactsAdapter;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.chat.ChatActivity;

import io.realm.Realm;

/**
 * The friends list: cached friends (friendState Normal) at once, then again after the friendships
 * are synced. A tap opens the chat with that friend.
 */
public class ContactsActivity extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy; every query and write here uses it from the UI
     * thread.
     */
    private Realm realm;
    private ListView listView;
    private MyReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        realm = Realm.getDefaultInstance();

        initNavgationBar();
        tvNavTitle.setText("联系人");
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        // The empty view shows when the query finds no friends.
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chatAction((User) parent.getItemAtPosition(position));
            }
        });

        // The first load shows cached friends before the sync answers.
        loadContacts();

        // Liking or unliking someone on a profile changes who is a friend.
        mReceiver = new MyReceiver();
        registerReceiver(mReceiver, new IntentFilter("android.intent.action.BROADCAST_CONTACTES_CHANGED"));

        // The sync can end after the screen is gone, so the reload is posted to the UI thread and
        // skipped once the Realm has been closed.
        UserAPI.syncFriendshipsAndDoFurtherAction(new FurtherAction() {
            @Override
            public void execute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!realm.isClosed()) {
                            loadContacts();
                        }
                    }
                });
            }
        });
    }

    private void loadContacts() {
        // A new adapter is set on each load instead of updating the old one; the filter compares
        // against the raw value of the Normal friend state.
        listView.setAdapter(new ContactsAdapter(context, realm.where(User.class)
                .equalTo("friendState", User.UserFriendState.Normal.rawValue()).findAll()));
    }

    /**
     * Opens the one-to-one conversation with the friend, creating it first when there is none
     * (as ProfileActivity's say-hi does).
     */
    private void chatAction(User user) {
        if (user.conversation(realm) == null) {
            Conversation conversation = new Conversation();
            conversation.realmSet$type(Conversation.ConversationType.OneToOne.rawValue());
            conversation.realmSet$withFriend(user);
            // The ID is set before the copy, so the stored record already carries it.
            conversation.realmSet$ID(conversation.fakeID());

            // Realm writes need a transaction; copyToRealm stores a managed copy, and the local
            // object stays unmanaged.
            realm.beginTransaction();
            realm.copyToRealm(conversation);
            realm.commitTransaction();

            // Tells other screens that listen for conversation changes that a new conversation
            // exists.
            sendBroadcast(new Intent("android.intent.action.BROADCAST_CHAT_CHANGED_CONVERSATION"));
        }
        // The conversation is looked up again, so in both branches the ID comes from the stored
        // record.
        startActivity(ChatActivity.createIntent(context, user.conversation(realm).realmGet$ID()));
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered on the activity runs on the main thread, so querying the Realm
            // here is fine.
            loadContacts();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the Realm closes means no broadcast reload can reach a closed
        // instance.
        unregisterReceiver(mReceiver);
        realm.close();
        super.onDestroy();
    }
}
