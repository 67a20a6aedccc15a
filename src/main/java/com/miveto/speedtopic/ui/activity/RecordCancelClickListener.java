/*
 * Throws away a finished recording and resets the record screen to its start state. Preview
 * playback stops, the recorded file is deleted, and only the start button, disc and reminder stay
 * shown.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

import java.io.File;

/**
 * 重录：丢掉这段录音
 */
class RecordCancelClickListener implements View.OnClickListener {

	private final RecordVoiceloveActivity activity;

	RecordCancelClickListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.player.stop();
		// The result of the delete is ignored, so the screen resets even if the file is already
		// gone.
		new File(activity.audioRecorder.getFilePath()).delete();
		activity.cancelButton.setVisibility(View.INVISIBLE);
		activity.okButton.setVisibility(View.INVISIBLE);
		activity.playButton.setVisibility(View.INVISIBLE);
		activity.startButton.setVisibility(View.VISIBLE);
		activity.discView.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.GONE);
		activity.reminderView.setVisibility(View.VISIBLE);
	}
}
