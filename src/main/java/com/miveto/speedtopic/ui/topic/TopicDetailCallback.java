/*
 * Shows a loaded topic, then starts loading its comments, so comments are requested only after the
 * topic has parsed.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情的回复：显示话题，再加载第一页评论
 */
class TopicDetailCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;
	private final boolean refresh;

	TopicDetailCallback(TopicDetailActivity activity, boolean refresh) {
		this.activity = activity;
		this.refresh = refresh;
	}

	@Override
	public void onSuccess(BaseJson json) {
		if (refresh) {
			// Only pull refreshes are completed here, while onFailure completes the pull in every
			// case.
			activity.pullRefreshList.onRefreshComplete();
		}
		try {
			activity.topic = TopicInfo.parse(new JSONObject(json.getData()));
		} catch (JSONException e) {
			// A parse failure returns before bindTopic and leaves the previous topic in place,
			// because the assignment never happens.
			onFailure(-1, "加载失败，请重试");
			return;
		}
		activity.bindTopic();
		activity.loadComments();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.pullRefreshList.onRefreshComplete();
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
