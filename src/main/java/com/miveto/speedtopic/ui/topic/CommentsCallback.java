/*
 * Appends one page of comments from a {results, offset} reply and stores the offset on the
 * activity. Comments already in the adapter are dropped by id first, so a comment posted here and
 * later returned by the server is shown once.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicComment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一页评论 {results, offset}：接在列表后（已显示的，如在这里发出的评论，不再接），offset 留给下一页；后面的页为空时提示没有更多
 */
class CommentsCallback extends com.a.a.e.a {

	private final TopicDetailActivity activity;

	CommentsCallback(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		// The pull is ended first, so the spinner stops on the success path and on the
		// parse-failure path alike.
		activity.pullRefreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			ArrayList<TopicComment> comments = TopicComment.parseList(data.optJSONArray("results"));
			for (TopicComment shown : activity.commentAdapter.getAll()) {
				// The inner loop runs backwards so removing an item does not skip the one after
				// it.
				for (int i = comments.size() - 1; i >= 0; i--) {
					if (comments.get(i).id == shown.id) comments.remove(i);
				}
			}
			// The no-more toast is skipped when the adapter is still empty, as on an empty first
			// page.
			if (comments.isEmpty() && activity.commentAdapter.getCount() > 0) {
				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
			}
			activity.commentAdapter.addAll(comments);
			// Without an offset key, the previous offset is kept.
			activity.offset = data.optString("offset", activity.offset);
		} catch (JSONException e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.pullRefreshList.onRefreshComplete();
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
