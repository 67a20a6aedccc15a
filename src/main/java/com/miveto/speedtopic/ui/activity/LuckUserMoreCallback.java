/*
 * LuckUserCallback with loadMore fixed to true, for the next page.
 */
package com.miveto.speedtopic.ui.activity;

/**
 * 今日缘分下一页的回复
 */
class LuckUserMoreCallback extends LuckUserCallback {

	LuckUserMoreCallback(LuckUserActivity activity) {
		super(activity, true);
	}
}
