/*
 * Replaces the hot list with the first page of a {results, offset} reply. A new HotTopicAdapter is
 * built each time, so rows from earlier pages are dropped, and the offset is saved on the
 * fragment.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.HotTopicAdapter;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一页话题 {results, offset}：换成新的列表，offset 留给下一页；refresh（下拉刷新时）结束下拉
 */
class HotTopicsCallback extends com.a.a.e.a {

	private final TopicFragmentHot fragment;
	private final boolean refresh;

	HotTopicsCallback(TopicFragmentHot fragment, boolean refresh) {
		this.fragment = fragment;
		this.refresh = refresh;
	}

	@Override
	public void onSuccess(BaseJson json) {
		// Only a pull-started load ends the pull here, while onFailure ends it in every case.
		if (refresh) {
			fragment.pullRefreshList.onRefreshComplete();
		}
		try {
			JSONObject data = new JSONObject(json.getData());
			fragment.hotAdapter = new HotTopicAdapter(fragment.context, TopicInfo.parseList(data.optJSONArray("results")));
			fragment.listView.setAdapter(fragment.hotAdapter);
			// A missing offset becomes an empty string, so an offset left over from an earlier
			// list is not kept.
			fragment.offset = data.optString("offset", "");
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
