/*
 * Advances the record progress bar while the activity's recording flag stays set, and posts the
 * normal stop to the activity's handler once maxProgress is reached. It sleeps in a loop, so it
 * blocks whichever thread runs it.
 */
package com.miveto.speedtopic.ui.activity;

/**
 * 录音进度：每 30 毫秒走一格，走满（30 秒）自动停止
 */
class RecordProgressRunnable implements Runnable {

	private final RecordVoiceloveActivity activity;

	RecordProgressRunnable(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The loop ends when recording is cleared elsewhere, on interrupt, or when the bar is
		// full.
		while (activity.recording) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return;
			}
			activity.progress++;
			activity.progressBar.setProgress(activity.progress);
			// Each step takes at least 30 ms, so 1000 steps take about 30 s.
			if (activity.progress >= activity.maxProgress) {
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.onRecordStop();
					}
				});
				return;
			}
		}
	}
}
