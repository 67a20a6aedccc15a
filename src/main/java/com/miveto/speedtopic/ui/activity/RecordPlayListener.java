/*
 * Player callbacks for the preview. Playback starts only once preparation has finished, an error
 * shows a short toast, and completion needs no action.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.util.AudioPlayerListener;

/**
 * 试听录音：准备好就播放
 */
class RecordPlayListener implements AudioPlayerListener {

	private final RecordVoiceloveActivity activity;

	RecordPlayListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void prepared() {
		activity.player.playResource();
	}

	@Override
	public void error() {
		Toast.makeText(activity, "播放出错", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void complete() {
	}
}
