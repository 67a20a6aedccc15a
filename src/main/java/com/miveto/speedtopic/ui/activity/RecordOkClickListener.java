/*
 * Accepts the recording. Preview playback stops, then the posting screen opens carrying this
 * screen's extras plus the type and the audio path, and this screen closes.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * 用这段录音：带上录音和类型（以及打开本页时给的收信人 key_to_uid）去发布
 */
class RecordOkClickListener implements View.OnClickListener {

	private final RecordVoiceloveActivity activity;

	RecordOkClickListener(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.player.stop();
		Intent intent = new Intent(activity, PostVoiceloveActivity.class);
		// The incoming extras are copied first, so the two puts after them override any keys with
		// the same names.
		intent.putExtras(activity.getIntent());
		intent.putExtra("key_goodnight_type", activity.goodnightType);
		intent.putExtra("key_audio", activity.audioRecorder.getFilePath());
		activity.startActivity(intent);
		activity.finish();
	}
}
