/*
 * After a successful delete reply it shows a toast and closes the detail screen; after a failure
 * it only shows a toast and the screen stays open.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Context;
import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

/**
 * 话题删除后关闭详情
 */
class DeleteTopicCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;
	/**
	 * Toasts use this context, given by the caller, rather than the activity field.
	 */
	private final Context context;

	DeleteTopicCallback(TopicDetailActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onSuccess(BaseJson json) {
		Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(context, "删除失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
