/*
 * Sends the typed text through the same sendInput that Enter in the input uses.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.View;

/**
 * 点发送：发出输入的文字，同输入框按回车
 */
class SendClickListener implements View.OnClickListener {

	private final ChatBaseActivity activity;

	SendClickListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendInput();
	}
}
