/*
 * Opens the detail screen for a tapped hot topic, passing only its id as the key_topic_id extra.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

/**
 * 点一个话题：打开话题详情
 */
class HotItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicFragmentHot fragment;

	HotItemClickListener(TopicFragmentHot fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads through the list's adapter, so any header rows are accounted
		// for.
		TopicInfo topic = (TopicInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent(fragment.context, TopicDetailActivity.class);
		intent.putExtra("key_topic_id", topic.id);
		fragment.startActivity(intent);
	}
}
