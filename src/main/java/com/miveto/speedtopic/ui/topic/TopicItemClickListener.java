/*
 * Opens the detail screen for a topic tapped in the user's own list, sending only its id as
 * key_topic_id, as the hot list does.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

/**
 * 点一个话题：打开话题详情
 */
class TopicItemClickListener implements AdapterView.OnItemClickListener {

	private final MineTopicsActivity activity;

	TopicItemClickListener(MineTopicsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads through the list's adapter, so any header rows are accounted
		// for.
		TopicInfo topic = (TopicInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, TopicDetailActivity.class);
		intent.putExtra("key_topic_id", topic.id);
		activity.startActivity(intent);
	}
}
