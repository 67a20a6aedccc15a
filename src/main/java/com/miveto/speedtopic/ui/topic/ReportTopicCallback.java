/*
 * Reports the result of reporting a topic with a toast, 举报成功 or 举报失败，请重试; the reply body and error
 * details are not read.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

class ReportTopicCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;

	ReportTopicCallback(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "举报失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
