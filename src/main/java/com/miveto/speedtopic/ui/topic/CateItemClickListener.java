/*
 * When a category row is tapped, turns that row's stored JSON into a Topic and opens the feed
 * screen for it.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;
import android.widget.AdapterView;

import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.topic.adapter.TopicCate;
import com.miveto.speedtopic.ui.topics.TopicFeedsActivity;

/**
 * 点一个类别：打开这个话题的动态
 */
class CateItemClickListener implements AdapterView.OnItemClickListener {

	private final TopicFragmentCate fragment;

	CateItemClickListener(TopicFragmentCate fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition reads through the list's own adapter, so any header rows are accounted
		// for instead of indexing a list directly.
		TopicCate cate = (TopicCate) parent.getItemAtPosition(position);
		fragment.startActivity(TopicFeedsActivity.createIntent(fragment.context, Topic.parse(cate.json)));
	}
}
