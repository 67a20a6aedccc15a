/*
 * Sends the typed text when Enter is pressed in the input.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.KeyEvent;
import android.view.View;

/**
 * 输入框按回车（发送）：发出输入的文字
 */
class InputKeyListener implements View.OnKeyListener {

	private final ChatBaseActivity activity;

	InputKeyListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Both the press and the release of Enter are consumed, so the field never receives the
		// key. Sending only on release makes one press send once.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				activity.sendInput();
			}
			return true;
		}
		return false;
	}
}
