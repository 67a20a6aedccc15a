/*
 * When the keyboard opens, the chat list jumps to its last item by index; closing the keyboard
 * does nothing.
 */
package com.miveto.speedtopic.ui.chat;

import com.miveto.speedtopic.util.KeyboardStateWatcher;

/**
 * 键盘打开：列表滚到最后一条
 */
class KeyboardStateListener implements KeyboardStateWatcher.Listener {

	private final ChatBaseActivity activity;

	KeyboardStateListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onKeyboardOpened(int keyboardHeight) {
		activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
	}

	@Override
	public void onKeyboardClosed() {
	}
}
