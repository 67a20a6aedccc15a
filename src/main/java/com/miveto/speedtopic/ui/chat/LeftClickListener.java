/*
 * Closes the chat by finishing its activity.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.View;

/**
 * 返回：关闭聊天
 */
class LeftClickListener implements View.OnClickListener {

	private final ChatBaseActivity activity;

	LeftClickListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
