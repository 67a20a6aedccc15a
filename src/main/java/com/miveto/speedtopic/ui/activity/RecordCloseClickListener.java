/*
 * Closes the record screen from its back control; this listener stops and deletes nothing before
 * finishing.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭录音
 */
class RecordCloseClickListener implements View.OnClickListener {

	private final RecordVoiceloveActivity activity;

	RecordCloseClickListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
