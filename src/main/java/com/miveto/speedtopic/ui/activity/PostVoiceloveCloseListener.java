/*
 * Click listener that finishes PostVoiceloveActivity without setting a result, so the caller
 * receives RESULT_CANCELED.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭发布
 */
class PostVoiceloveCloseListener implements View.OnClickListener {

	private final PostVoiceloveActivity activity;

	PostVoiceloveCloseListener(PostVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
