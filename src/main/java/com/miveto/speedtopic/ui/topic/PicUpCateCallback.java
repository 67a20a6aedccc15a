/*
 * Loads the categories for the category picker: the parsed JSON array is appended to the
 * activity's cateList, which then backs a new TopicCateAdapter.
 */
package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.TopicCate;
import com.miveto.speedtopic.ui.topic.adapter.TopicCateAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 话题类别列表：填入 cateList 并显示
 */
class PicUpCateCallback extends com.a.a.e.a {

	private final PicUpTopicCateActivity activity;

	PicUpCateCallback(PicUpTopicCateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// Entries are appended rather than replaced, and PicUpCateItemClickListener reads this
			// same list by position.
			activity.cateList.addAll(TopicCate.parseList(new JSONArray(json.getData())));
		} catch (JSONException e) {
			onFailure(-1, json.getData());
			// Returning here means no adapter is set when parsing fails.
			return;
		}
		activity.listView.setAdapter(new TopicCateAdapter(activity, activity.cateList));
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
