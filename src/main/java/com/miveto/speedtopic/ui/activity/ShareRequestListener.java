/*
 * Handles the result of the Weibo post request. Both outcomes first dismiss the loading dialog
 * opened before sending. Success shows a toast and closes the screen; failure shows the error and
 * leaves the screen open.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

/**
 * 发微博的结果：成功提示并关闭，失败提示
 */
class ShareRequestListener implements com.sina.weibo.sdk.d.a {

	private final ShareWeiboActivity activity;

	ShareRequestListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(String response) {
		activity.progressDialog.dismiss();
		Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onError(Exception e) {
		activity.progressDialog.dismiss();
		Toast.makeText(activity, "分享失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
