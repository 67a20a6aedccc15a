/*
 * Pulling from the end loads the next page through loadMore; any other pull calls
 * loadTopics(true), as the hot and detail lists do.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉：重新加载我发布的话题；上拉：加载下一页
 */
class TopicsRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final MineTopicsActivity activity;

	TopicsRefreshListener(MineTopicsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			activity.loadMore();
		} else {
			activity.loadTopics(true);
		}
	}
}
