/*
 * Fits PageCallback to the user's own topic list through four overrides: items parse as TopicInfo,
 * adapter returns activity.adapter, setOffset stores on the activity, and show installs a new
 * MineTopicAdapter.
 */
package com.miveto.speedtopic.ui.topic;

import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.topic.adapter.MineTopicAdapter;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;
import com.miveto.speedtopic.util.PageCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我发布的话题一页 {results, offset}，见 PageCallback
 */
class TopicsLoadCallback extends PageCallback<TopicInfo> {

	private final MineTopicsActivity activity;

	TopicsLoadCallback(MineTopicsActivity activity, boolean forRefresh) {
		// The two-argument form sets loadMore to false.
		this(activity, forRefresh, false);
	}

	TopicsLoadCallback(MineTopicsActivity activity, boolean forRefresh, boolean loadMore) {
		// Only loadMore reaches PageCallback; forRefresh is not passed on.
		super(activity, activity.refreshList, loadMore);
		this.activity = activity;
	}

	@Override
	protected TopicInfo parse(JSONObject item) {
		return TopicInfo.parse(item);
	}

	@Override
	protected BaseArrayAdapter<TopicInfo> adapter() {
		return activity.adapter;
	}

	@Override
	protected void setOffset(String offset) {
		activity.offset = offset;
	}

	@Override
	protected void show(ArrayList<TopicInfo> items) {
		activity.adapter = new MineTopicAdapter(activity, items);
		// A new adapter is built on each show call, and adapter() returns that one from then on.
		activity.listView.setAdapter(activity.adapter);
	}
}
