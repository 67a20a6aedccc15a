/*
 * Toggles the preview: a tap while playing stops it; otherwise only prepare is called here, and
 * playback starts from the player's prepared callback.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 试听：播放录音，再点停止
 */
class RecordPlayClickListener implements View.OnClickListener {

	private final RecordVoiceloveActivity activity;

	RecordPlayClickListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.player.isPlaying()) {
			activity.player.stop();
		} else {
			activity.player.prepare(activity.audioRecorder.getFilePath());
		}
	}
}
