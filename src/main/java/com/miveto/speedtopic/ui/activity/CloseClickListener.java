/*
 * Click listener that finishes the UnableActivity it was built with, whatever view was clicked.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭
 */
class CloseClickListener implements View.OnClickListener {

	private final UnableActivity activity;

	CloseClickListener(UnableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
