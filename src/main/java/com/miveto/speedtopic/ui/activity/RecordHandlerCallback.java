/*
 * Handler callback that passes each volume message from the recorder to the waveform, but only
 * while the activity's recording flag is set.
 */
package com.miveto.speedtopic.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.miveto.speedtopic.util.AudioRecorder;

/**
 * 录音的音量：画到波形上
 */
class RecordHandlerCallback implements Handler.Callback {

	private final RecordVoiceloveActivity activity;

	RecordHandlerCallback(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false for any other message, or after recording stops, lets the handler deal
		// with the message itself.
		if (msg.what == AudioRecorder.MSG_VOLUME && activity.recording) {
			activity.updateWaveform((Float) msg.obj);
			return true;
		}
		return false;
	}
}
