/*
 * Handles the pull gesture on the blacklist. Every pull calls the activity's loadMore rather than
 * reloading from the start.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 上拉列表：加载下一页黑名单
 */
class BlacklistRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final BlacklistActivity activity;

	BlacklistRefreshListener(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadMore();
	}
}
