/*
 * Handles the feedback send reply. The loading dialog is dismissed on both paths. Success closes
 * the screen, while failure keeps it open so the entered text is still there to send again.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

/**
 * 反馈发送的回复：成功后道谢并关闭
 */
class FeedbackSubmitCallback extends com.a.a.e.a {

	private final FeedbackActivity activity;

	FeedbackSubmitCallback(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "发送失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
