/*
 * Applies a praise reply: the server's loves count replaces the local one, the topic is marked
 * praised, and the count label and love button are updated.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Context;
import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞的回复 {loves}：更新喜欢数和按钮
 */
class PraiseTopicCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;
	private final Context context;

	PraiseTopicCallback(TopicDetailActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// getInt throws when loves is missing or not a number, so such a reply changes nothing
			// and shows the failure toast.
			activity.topic.loves = new JSONObject(json.getData()).getInt("loves");
		} catch (JSONException e) {
			onFailure(-1, json.getData());
			return;
		}
		activity.topic.praised = true;
		activity.lovesView.setText(activity.topic.loves + "");
		activity.updateLoveState(true);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(context, "操作失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
