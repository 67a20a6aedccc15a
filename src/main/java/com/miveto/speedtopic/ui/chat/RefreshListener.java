/*
 * On a pull, prepends older messages to the shared list and keeps the reader's place. It then ends
 * the refresh animation.
 */
package com.miveto.speedtopic.ui.chat;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 下拉：在列表前面接上更早的消息
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final ChatBaseActivity activity;

	RefreshListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		ArrayList<ChatMessage> older = activity.loadRecentMessages();
		// Turned off before the prepend so the list is not carried to the bottom.
		activity.autoScroll = false;
		activity.messages.addAll(0, older);
		activity.loadedCount = activity.messages.size();
		activity.chatAdapter.notifyDataSetChanged();
		// Selecting the count of prepended items keeps the former first message at the top. With
		// 20 older messages loaded, it sits at position 20.
		activity.chatListView.setSelection(older.size());
		activity.refreshList.onRefreshComplete();
	}
}
