/*
 * Forwards every pull gesture on the notice list to NoticeActivity.loadMoreNotices; the refresh
 * view passed in is not used.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 上拉列表：读更早的通知
 */
class NoticeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final NoticeActivity activity;

	NoticeRefreshListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadMoreNotices();
	}
}
