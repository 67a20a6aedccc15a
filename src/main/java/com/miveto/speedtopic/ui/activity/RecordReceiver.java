/*
 * Closes the record screen on any broadcast it receives. Which actions reach it depends on the
 * filter it is registered with.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 MY_RECEIVER：关闭录音
 */
class RecordReceiver extends BroadcastReceiver {

	private final RecordVoiceloveActivity activity;

	RecordReceiver(RecordVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
