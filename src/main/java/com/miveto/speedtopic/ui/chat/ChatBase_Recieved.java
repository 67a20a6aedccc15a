/*
 * Adds handling of new-message broadcasts to the base chat screen. Each broadcast's message IDs
 * are looked up in Realm and kept only if they belong to this conversation. While the screen is
 * resumed they are shown at once; otherwise they are queued and shown on the next resume. Showing
 * marks incoming messages as read, then checks how much messages grew against the IDs given: rows
 * are appended for new messages and prepended for old ones, and the whole list is rebuilt when
 * counts or messages do not match.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Intent;

import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatBase_Recieved extends ChatBase_Activity {

    /**
     * IDs of messages for this conversation that arrived while the screen was not resumed. It is a
     * list, so repeated IDs are kept. They are shown, and emptied, on resume.
     */
    private List<String> inActiveNewMessageIDSet = new ArrayList<>();

    @Override
    protected void onResume() {
        // Calls super first, so isActive and chattingConversationID are set before the queued IDs
        // are shown.
        super.onResume();

        if (!inActiveNewMessageIDSet.isEmpty()) {
            // Queued messages are always shown as New, whatever age their broadcast carried.
            updateConversationCollectionViewWithMessageIDs(inActiveNewMessageIDSet, MessageHelper.MessageAge.New, false);
            inActiveNewMessageIDSet.clear();
        }
    }

    @Override
    protected void handleReceivedNewMessagesNotification(Intent intent) {
        // Both extras must be present and the age must parse; otherwise nothing is shown and only
        // a log line is written.
        String[] messageIDs = intent.getStringArrayExtra("messageIDs");
        String messageAgeRawValue = intent.getStringExtra("messageAge");
        if (messageIDs != null && messageAgeRawValue != null) {
            MessageHelper.MessageAge messageAge = MessageHelper.MessageAge.parse(messageAgeRawValue);
            if (messageAge != null) {
                handleRecievedNewMessages(messageIDs, messageAge);
                return;
            }
        }

        LogUtil.d(TAG, "Can NOT handleReceivedNewMessagesNotification");
    }

    private void handleRecievedNewMessages(String[] _messageIDs, MessageHelper.MessageAge messageAge) {
        List<String> filteredMessageIDs = new ArrayList<>();

        for (String messageID : _messageIDs) {
            // IDs with no stored message or no conversation are dropped silently.
            Message message = MessageHelper.messageWithMessageID(messageID, realm);
            if (message == null || message.realmGet$conversation() == null) {
                continue;
            }

            String messageInConversationID = message.realmGet$conversation().realmGet$ID();
            if (currentConversationID.equals(messageInConversationID)) {
                filteredMessageIDs.add(messageID);
            }
        }

        if (!filteredMessageIDs.isEmpty()) {
            if (isActive) {

                updateConversationCollectionViewWithMessageIDs(filteredMessageIDs, messageAge, false);

            } else {
                for (String meseageID : filteredMessageIDs) {
                    inActiveNewMessageIDSet.add(meseageID);
                    LogUtil.d(TAG, "inActiveNewMessageIDSet insert: " + meseageID);
                }
            }
        }
    }

    protected void updateConversationCollectionViewWithMessageIDs(List<String> messageIDs, MessageHelper.MessageAge messageAge, boolean scrollToBottom) {
        // A null list skips the marking; the null branch below treats the new rows as my own
        // messages.
        if (messageIDs != null) {
            batchMarkMessagesAsReaded(true);
        }

        adjustConversationCollectionViewWithMessageIDs(messageIDs, messageAge, 0, scrollToBottom);
    }

    /**
     * Takes the number of new rows from the growth of messages since lastTimeMessagesCount, not
     * from the ID count. For example, with 40 last time and 43 now, three IDs give three rows, but
     * two IDs force a rebuild.
     */
    private void adjustConversationCollectionViewWithMessageIDs(List<String> messageIDs, MessageHelper.MessageAge messageAge, float adjustHeight, boolean scrollToBottom) {

        LogUtil.d(TAG, "lastTimeMessagesCount: " + lastTimeMessagesCount);
        int _lastTimeMessagesCount = lastTimeMessagesCount;
        // Rebased before the check, so a call that adds nothing still sets the new baseline; no
        // growth returns without touching the adapter.
        lastTimeMessagesCount = messages.size();
        if (messages.size() <= _lastTimeMessagesCount) {
            LogUtil.d(TAG, "now messages size: " + lastTimeMessagesCount + " <= lastTimeMessagesCount: " + _lastTimeMessagesCount + " not do");
            return;
        }

        int newMessagesCount = messages.size() - _lastTimeMessagesCount;
        LogUtil.d(TAG, "newMessagesCount: " + newMessagesCount);

        displayedMessagesRange.length += newMessagesCount;

        // On a mismatch, initListView rebuilds around the last bunch, dropping any older pages the
        // user had loaded.
        if (messageIDs != null && newMessagesCount != messageIDs.size()) {
            initListView();
            LogUtil.d(TAG, "【BUG】newMessagesCount != messageIDs.count");
            return;
        } else {
            if (newMessagesCount > 0) {

                if (messageIDs != null) {
                    List<Message> newMessages = new ArrayList<>();
                    for (String messageID : messageIDs) {
                        Message message = MessageHelper.messageWithMessageID(messageID, realm);
                        // Any ID not found in this conversation's results also forces a rebuild.
                        if (message == null || !messages.contains(message)) {
                            initListView();
                            LogUtil.d(TAG, "【BUG】unknown message");
                            return;
                        }

                        newMessages.add(message);
                    }

                    switch (messageAge) {
                        case New:
                            adapter.addAll(newMessages);
                            break;
                        case Old:
                            adapter.addAll(0, newMessages);
                            break;
                    }
                } else {
                    LogUtil.d(TAG, "self message");

                    List<Message> newMessages = new ArrayList<>();
                    // My own messages are read by index from the old end of messages; for example,
                    // old size 40 and 2 new gives indexes 40 and 41.
                    for (int i = 0; i < newMessagesCount; i++) {
                        int index = _lastTimeMessagesCount + i;
                        newMessages.add(messages.get(index));
                    }
                    adapter.addAll(newMessages);
                }
            }

            if (newMessagesCount > 0) {
                if (scrollToBottom) {
                    tryScrollToBottom();
                } else {
                    switch (messageAge) {
                        case New:
                            tryScrollToBottom();
                            break;
                        case Old:
                            // For old messages, selecting the last prepended row keeps the rows
                            // already shown just below it.
                            chatListView.setSelection(newMessagesCount - 1);
                            break;
                    }
                }
            }
        }
    }
}
