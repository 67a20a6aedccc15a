/*
 * Handles the Weibo authorization result. On success the returned values are written to the token
 * store, shareApi is rebuilt from that store, a loading dialog opens and the post is sent. On
 * error a toast shows the message.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.miveto.speedtopic.weibo.WeiboTokenStore;
import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * 微博授权的结果：授权了就保存 token 并分享，失败提示
 */
class ShareAuthListener implements com.sina.weibo.sdk.a.c {

	private final ShareWeiboActivity activity;

	ShareAuthListener(ShareWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		WeiboTokenStore.write(activity, values);
		activity.shareApi = WeiboTokenStore.read(activity);
		// The dialog is kept on the activity because ShareRequestListener dismisses it when the
		// post request ends.
		activity.progressDialog = new LoadingDialog(activity, "");
		activity.progressDialog.show();
		activity.sendWeiboMessage();
	}

	@Override
	public void onError(Exception e) {
		Toast.makeText(activity, "微博授权失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
	}
}
