/*
 * Finishes MineTopicsActivity when the back view is clicked.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 返回
 */
class TopicsBackListener implements View.OnClickListener {

	private final MineTopicsActivity activity;

	TopicsBackListener(MineTopicsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
