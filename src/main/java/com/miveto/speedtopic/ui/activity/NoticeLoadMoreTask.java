/*
 * NoticeLoadTask with loadMore fixed to true, so results are appended.
 */
package com.miveto.speedtopic.ui.activity;

/**
 * 下一页通知
 */
class NoticeLoadMoreTask extends NoticeLoadTask {

	NoticeLoadMoreTask(NoticeActivity activity) {
		super(activity, true);
	}
}
