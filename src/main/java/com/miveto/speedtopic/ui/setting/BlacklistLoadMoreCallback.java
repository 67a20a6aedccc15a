/*
 * Same blacklist reply handling, with loadMore fixed to true.
 */
package com.miveto.speedtopic.ui.setting;

/**
 * 黑名单下一页的回复
 */
class BlacklistLoadMoreCallback extends BlacklistLoadCallback {

	BlacklistLoadMoreCallback(BlacklistActivity activity) {
		super(activity, true);
	}
}
