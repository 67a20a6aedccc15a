/*
 * Closes the share screen from its back control without sending anything.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭分享
 */
class ShareBackClickListener implements View.OnClickListener {

	private final ShareWeiboActivity activity;

	ShareBackClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
