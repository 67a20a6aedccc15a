/*
 * Shows one toast for the reply to a report or block: the blocked text on success and a retry
 * prompt on failure. The reply body is never read.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

/**
 * 举报或拉黑的回复（举报也会拉黑）
 */
class ProfileReportCallback extends com.a.a.e.a {

	private final ProfileActivity activity;

	ProfileReportCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		Toast.makeText(activity, "已拉黑", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
