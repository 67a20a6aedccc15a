/*
 * Appends the next page of a {results, offset} reply to the existing hot adapter and moves the
 * fragment's offset on. An empty page shows 没有更多了 and adds nothing.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 下一页话题：接在列表后，空页提示没有更多
 */
class MoreHotTopicsCallback extends com.a.a.e.a {

	private final TopicFragmentHot fragment;

	MoreHotTopicsCallback(TopicFragmentHot fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(BaseJson json) {
		// The pull is completed first, so it stops even if parsing fails.
		fragment.pullRefreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			ArrayList<TopicInfo> topics = TopicInfo.parseList(data.optJSONArray("results"));
			if (topics.isEmpty()) {
				Toast.makeText(fragment.context, "没有更多了", Toast.LENGTH_SHORT).show();
			}
			// hotAdapter must already exist, set by HotTopicsCallback when a first page loaded.
			fragment.hotAdapter.addAll(topics);
			// Without an offset key the previous offset is kept.
			fragment.offset = data.optString("offset", fragment.offset);
		} catch (JSONException e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		fragment.pullRefreshList.onRefreshComplete();
		Toast.makeText(fragment.context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
