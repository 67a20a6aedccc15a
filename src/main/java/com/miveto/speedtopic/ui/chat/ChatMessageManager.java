/*
 * SQLite store of messages, kept apart per signed-in user through the owner column. insertMessage
 * works out the partner of each row, so queries can select one conversation by owner and partner.
 * loadMessages pages backwards from an id and returns the page oldest first. ChatReadStore opens
 * the same chat.db through DbHelper to reach the recent_chat table.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 本地消息库（SQLite），按登录用户分开。一条消息属于和对方的会话：自己发的是收信人，收到的是发信人
 * （通知是 100，晚安是 101）。列表都按 id 从旧到新
 */
public class ChatMessageManager {

	/**
	 * Version 1 creates both tables in onCreate; every row of each table carries an owner.
	 */
	static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "chat.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// is_read defaults to 0, so each inserted message counts as unread until markAllRead
			// runs for its conversation.
			db.execSQL("CREATE TABLE chat_message (id INTEGER PRIMARY KEY AUTOINCREMENT, owner INTEGER, partner INTEGER,"
					+ " send_id INTEGER, recv_id INTEGER, content TEXT, type INTEGER, status INTEGER, time INTEGER,"
					+ " is_read INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE recent_chat (owner INTEGER, user_id INTEGER, unread_count INTEGER,"
					+ " last_message TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final SQLiteDatabase db;
	/**
	 * Held as a string because it is passed as a selection argument; insertMessage parses it back
	 * to an int.
	 */
	private final String owner;

	public ChatMessageManager(Context context, int selfUid) {
		db = new DbHelper(context.getApplicationContext()).getWritableDatabase();
		owner = String.valueOf(selfUid);
	}

	/** 存一条消息，返回它的 id */
	public int insertMessage(ChatMessage message, String name, String avatar) {
		int self = Integer.parseInt(owner);
		ContentValues values = new ContentValues();
		values.put("owner", self);
		// With self 5, a message sent by 5 to 9 gets partner 9, and a message sent by 9 to 5 also
		// gets partner 9.
		values.put("partner", message.getSendId() == self ? message.getRecvId() : message.getSendId());
		values.put("send_id", message.getSendId());
		values.put("recv_id", message.getRecvId());
		values.put("content", message.getContent());
		values.put("type", message.getType());
		values.put("status", message.getStatus());
		values.put("time", message.getTime());
		// db.insert returns the new row id, or -1 if the insert fails; it is narrowed to int.
		return (int) db.insert("chat_message", null, values);
	}

	public int saveMessage(ChatMessage message, String name, String avatar) {
		return insertMessage(message, name, avatar);
	}

	/** 会话里 id 小于 maxId 的最新 limit 条 */
	public ArrayList<ChatMessage> loadMessages(int partner, Integer maxId, int limit) {
		// With maxId 50 and limit 20, this takes the 20 largest ids below 50 in the conversation,
		// newest first. The ids need not be consecutive. Reversing the page puts it oldest first.
		ArrayList<ChatMessage> list = query("owner=? AND partner=? AND id<?",
				new String[] { owner, String.valueOf(partner), String.valueOf(maxId) }, "id DESC", String.valueOf(limit));
		Collections.reverse(list);
		return list;
	}

	public ArrayList<ChatMessage> getMessages(int partner, int cursor, int limit) {
		// The cursor is the exclusive upper id bound for loadMessages.
		return loadMessages(partner, cursor, limit);
	}

	public ArrayList<ChatMessage> getMessages(int partner) {
		// The whole conversation in ascending id order, with no limit.
		return query("owner=? AND partner=?", new String[] { owner, String.valueOf(partner) }, "id", null);
	}

	public void deleteMessage(int id) {
		db.delete("chat_message", "id=?", new String[] { String.valueOf(id) });
	}

	public void setStatus(int id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		db.update("chat_message", values, "id=?", new String[] { String.valueOf(id) });
	}

	public void markAllRead(int partner) {
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		db.update("chat_message", values, "owner=? AND partner=?", new String[] { owner, String.valueOf(partner) });
	}

	public void markAsRead(int partner) {
		markAllRead(partner);
	}

	private ArrayList<ChatMessage> query(String where, String[] args, String order, String limit) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		// Columns are read back by index, so the projection order must match the getters below.
		Cursor c = db.query("chat_message", new String[] { "id", "send_id", "recv_id", "content", "type", "status", "time" },
				where, args, null, null, order, limit);
		while (c.moveToNext()) {
			ChatMessage message = new ChatMessage();
			message.setId(c.getInt(0));
			message.setSendId(c.getInt(1));
			message.setRecvId(c.getInt(2));
			message.setContent(c.getString(3));
			message.setType(c.getInt(4));
			message.setStatus(c.getInt(5));
			message.setTime(c.getLong(6));
			list.add(message);
		}
		// Closed once every row has been copied, so callers get a plain list.
		c.close();
		return list;
	}
}
