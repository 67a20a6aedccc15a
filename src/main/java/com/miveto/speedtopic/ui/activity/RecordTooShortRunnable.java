/*
 * Undoes a recording that is too short. The recorder stops, the progress bar is hidden and reset
 * to zero, the reminder shows again, and a toast explains why.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 录音太短：停掉录音，回到按住录音
 */
class RecordTooShortRunnable implements Runnable {

	private final RecordVoiceloveActivity activity;

	RecordTooShortRunnable(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.audioRecorder.stop();
		activity.progressBar.setVisibility(View.GONE);
		activity.progressBar.setProgress(0);
		activity.reminderView.setVisibility(View.VISIBLE);
		Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
	}
}
