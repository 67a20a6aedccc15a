/*
 * A TopicsLoadCallback with loadMore set to true.
 */
package com.miveto.speedtopic.ui.topic;

/**
 * 我发布的话题下一页的回复
 */
class TopicsLoadMoreCallback extends TopicsLoadCallback {

	TopicsLoadMoreCallback(MineTopicsActivity activity) {
		super(activity, false, true);
	}
}
