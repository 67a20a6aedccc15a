/*
 * Opens a ChooseDialog wired to the activity's listener field, with a new dialog built on each
 * click.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

import com.miveto.speedtopic.widget.ChooseDialog;

/**
 * 分享按钮：选择分享方式
 */
class ShareButtonListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	ShareButtonListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new ChooseDialog(activity, activity.listener).show();
	}
}
