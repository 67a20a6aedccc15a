/*
 * Finishes the blacklist activity on click, with no other cleanup.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭黑名单
 */
class BlacklistBackClickListener implements View.OnClickListener {

	private final BlacklistActivity activity;

	BlacklistBackClickListener(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
