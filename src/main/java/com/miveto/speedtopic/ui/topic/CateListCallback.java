/*
 * Fills the category fragment's list from a JSON array reply, building a fresh TopicCateAdapter
 * that replaces the previous one.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicCate;
import com.miveto.speedtopic.ui.topic.adapter.TopicCateAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 话题类别列表 [类别]
 */
class CateListCallback extends com.a.a.e.a {

	private final TopicFragmentCate fragment;

	CateListCallback(TopicFragmentCate fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// The adapter is kept on the fragment as well as set on the list view.
			fragment.cateAdapter = new TopicCateAdapter(fragment.context, TopicCate.parseList(new JSONArray(json.getData())));
			fragment.listView.setAdapter(fragment.cateAdapter);
		} catch (JSONException e) {
			// A reply that does not parse reuses onFailure with code -1, so the user sees the same
			// toast as for a reported error; the message is not shown.
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(fragment.context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
