/*
 * Drives recording from a hold gesture. A press starts it, and a lift or a cancel ends it through
 * the same onRecordStop that runs when the progress bar fills.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按住录音，松开停止
 */
class RecordTouchListener implements View.OnTouchListener {

	private final RecordVoiceloveActivity activity;

	RecordTouchListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.startRecording();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			activity.onRecordStop();
		}
		// Consuming every event makes sure the matching up or cancel still reaches this listener
		// after the down.
		return true;
	}
}
