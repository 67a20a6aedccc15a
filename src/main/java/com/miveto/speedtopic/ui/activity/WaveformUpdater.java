/*
 * Applies a single amplitude to the waveform view and asks it to redraw. Because it touches a
 * view, it has to run on the UI thread.
 */
package com.miveto.speedtopic.ui.activity;

/**
 * 把音量画到波形上
 */
class WaveformUpdater implements Runnable {

	private final RecordVoiceloveActivity activity;
	private final float amplitude;

	WaveformUpdater(RecordVoiceloveActivity activity, float amplitude) {
		this.activity = activity;
		this.amplitude = amplitude;
	}

	@Override
	public void run() {
		activity.waveformView.setAmplitude(amplitude);
		activity.waveformView.invalidate();
	}
}
