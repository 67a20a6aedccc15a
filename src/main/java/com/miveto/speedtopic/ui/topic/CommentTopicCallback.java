/*
 * Handles the reply to a posted comment: the returned comment is appended to the list, the comment
 * count and its label go up by one, and the input goes back to commenting on the topic.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicComment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论发出后：新评论接在列表后，评论数加一，回复对象清空
 */
class CommentTopicCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;

	CommentTopicCallback(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// If parsing fails it returns early, so the count, reply target and hint stay as they
			// were.
			activity.commentAdapter.add(TopicComment.parse(new JSONObject(json.getData())));
		} catch (JSONException e) {
			onFailure(-1, json.getData());
			return;
		}
		activity.topic.comments++;
		// For example, a count of 4 becomes 5 and the label reads (5条).
		activity.commentCountView.setText("(" + activity.topic.comments + "条)");
		activity.replyId = 0;
		activity.inputEdit.setHint("评论");
		Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "评论失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
