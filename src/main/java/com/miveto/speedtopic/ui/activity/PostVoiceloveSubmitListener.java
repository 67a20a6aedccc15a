/*
 * Starts a post from PostVoiceloveActivity.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 发布：提交文字和语音
 */
class PostVoiceloveSubmitListener implements View.OnClickListener {

	private final PostVoiceloveActivity activity;

	PostVoiceloveSubmitListener(PostVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Disabling the clicked button first blocks double posts; PostVoiceloveCallback re-enables
		// it on failure.
		v.setEnabled(false);
		activity.postVoiceLove();
	}
}
