/*
 * Clicking the message button only calls the activity's onMsgSlot.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 私信按钮
 */
class MsgButtonListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	MsgButtonListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onMsgSlot();
	}
}
