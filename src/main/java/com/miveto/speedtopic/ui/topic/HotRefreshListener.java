/*
 * Maps the pull direction to a load: pulling from the end fetches more through loadMoreTopics,
 * while any other pull reloads the first page with refresh set to true.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 下拉：重新加载话题；上拉：加载更多
 */
class HotRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final TopicFragmentHot fragment;

	HotRefreshListener(TopicFragmentHot fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			fragment.loadMoreTopics();
		} else {
			fragment.loadTopics(true);
		}
	}
}
