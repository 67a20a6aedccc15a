/*
 * Any chosen action type leads to the activity's onShareSlot; the type value is not passed on.
 */
package com.miveto.speedtopic.ui.topic;

import com.miveto.speedtopic.widget.OnTopicActionListener;

/**
 * 选好分享方式后分享话题
 */
class DetailTopicActionListener implements OnTopicActionListener {

	private final TopicDetailActivity activity;

	DetailTopicActionListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void actionType(int type) {
		activity.onShareSlot();
	}
}
