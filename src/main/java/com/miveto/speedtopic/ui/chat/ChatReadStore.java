/*
 * Opens the same chat.db through ChatMessageManager.DbHelper and zeroes the unread count of one
 * partner's recent_chat row for this owner. When no such row exists, the update changes nothing.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 最近会话的未读数
 */
public class ChatReadStore {

	private final SQLiteDatabase db;
	private final String owner;

	public ChatReadStore(Context context, int selfUid) {
		db = new ChatMessageManager.DbHelper(context.getApplicationContext()).getWritableDatabase();
		owner = String.valueOf(selfUid);
	}

	public void clearUnread(int userId) {
		ContentValues values = new ContentValues();
		values.put("unread_count", 0);
		db.update("recent_chat", values, "owner=? AND user_id=?", new String[] { owner, String.valueOf(userId) });
	}
}
