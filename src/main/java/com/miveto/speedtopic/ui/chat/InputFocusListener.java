/*
 * Once the input gains focus, the chat list always scrolls to the bottom as items are added;
 * losing focus leaves that mode set.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.View;
import android.widget.ListView;

/**
 * 输入框得到焦点：列表跟着新消息滚到底
 */
class InputFocusListener implements View.OnFocusChangeListener {

	private final ChatBaseActivity activity;

	InputFocusListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}
}
