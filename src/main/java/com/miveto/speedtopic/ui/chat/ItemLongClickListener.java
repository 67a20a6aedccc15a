/*
 * Copies a message's plain text to the clipboard on a long press and confirms with a toast.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * 长按消息：复制文字
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private final ChatBaseActivity activity;

	ItemLongClickListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 下拉列表的第 0 行是头部
		Object item = parent.getItemAtPosition(position);
		// Returning false leaves the long press unconsumed for the header row and anything that is
		// not a message.
		if (!(item instanceof ChatMessage)) {
			return false;
		}
		// The text parsed from the JSON body is copied, not the raw body.
		String text = new PendingMessage(((ChatMessage) item).getContent()).getText();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("message", text));
		Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
		return true;
	}
}
