/*
 * Copies the text as it stands at tap time into shareContent, then starts the share, so
 * shareToWeibo sees the latest edit.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 分享：用编辑后的文字分享到微博
 */
class ShareClickListener implements View.OnClickListener {

	private final ShareWeiboActivity activity;

	ShareClickListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareContent = activity.contentEdit.getText().toString();
		activity.shareToWeibo();
	}
}
