/*
 * Runs NoticeActivity.fetchNotices off the main thread. Back on the main thread, it ends the
 * pull-to-refresh state and shows the results.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.AsyncTask;

import com.miveto.speedtopic.ui.adapter.NoticeAdapter;
import com.miveto.speedtopic.ui.chat.ChatMessage;

import java.util.ArrayList;

/**
 * 在后台读本地库的一页通知：首页换成新列表并标记已读，下一页接在后面
 */
class NoticeLoadTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {

	private final NoticeActivity activity;
	private final boolean loadMore;

	NoticeLoadTask(NoticeActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	protected ArrayList<ChatMessage> doInBackground(Void... params) {
		return activity.fetchNotices();
	}

	@Override
	protected void onPostExecute(ArrayList<ChatMessage> notices) {
		activity.refreshListView.onRefreshComplete();
		// A load-more with no adapter yet is handled as a first load, so the list still gets an
		// adapter.
		if (loadMore && activity.adapter != null) {
			activity.adapter.addAll(notices);
		} else {
			activity.adapter = new NoticeAdapter(activity, notices);
			activity.listView.setAdapter(activity.adapter);
			// Runs only on the replace path, never when appending.
			activity.refreshConversations();
		}
	}
}
