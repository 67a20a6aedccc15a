/*
 * Chooses the load by pull direction: pulling from the end asks for more comments, and any other
 * pull reloads the topic as a refresh, after which TopicDetailCallback loads comments again.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 上拉：加载更多评论；下拉：重新加载话题和评论
 */
class DetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final TopicDetailActivity activity;

	DetailRefreshListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			activity.loadComments();
		} else {
			activity.loadTopicDetail(true);
		}
	}
}
