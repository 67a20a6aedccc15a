/*
 * LoveListCallback with loadMore fixed to true, for the next page.
 */
package com.miveto.speedtopic.ui.activity;

/**
 * 好感列表下一页的回复
 */
class LoveListMoreCallback extends LoveListCallback {

	LoveListMoreCallback(LoveListActivity activity) {
		super(activity, true);
	}
}
