package com.miveto.speedtopic.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 一个用户的本地消息库（SQLite，每个用户一个库）。消息按会话保存在对方的 uid 下（通知是 100，晚安是 101）
 */
public class ChatMessageManager {
    private final SQLiteDatabase db;
    private final int uid;

    public ChatMessageManager(Context context, int uid) {
        this.uid = uid;
        db = context.openOrCreateDatabase("chat_" + uid + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT, partner INTEGER,"
                + " send_id INTEGER, recv_id INTEGER, status INTEGER, content TEXT, type INTEGER, time INTEGER)");
    }

    /**
     * 保存一条消息，返回消息的 id
     */
    public int saveMessage(ChatMessage message, String nickname, String avatar) {
        ContentValues values = new ContentValues();
        values.put("partner", message.getSendId() == uid ? message.getRecvId() : message.getSendId());
        values.put("send_id", message.getSendId());
        values.put("recv_id", message.getRecvId());
        values.put("status", message.getStatus());
        values.put("content", message.getContent());
        values.put("type", message.getType());
        values.put("time", message.getTime());
        return (int) db.insert("message", null, values);
    }

    /**
     * 与 partner 的会话里的消息，从旧到新
     */
    public ArrayList<ChatMessage> getMessages(int partner) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        Cursor cursor = db.rawQuery("SELECT id, send_id, recv_id, status, content, type, time FROM message"
                + " WHERE partner = ? ORDER BY id", new String[] { String.valueOf(partner) });
        while (cursor.moveToNext()) {
            ChatMessage message = new ChatMessage();
            message.setId(cursor.getInt(0));
            message.setSendId(cursor.getInt(1));
            message.setRecvId(cursor.getInt(2));
            message.setStatus(cursor.getInt(3));
            message.setContent(cursor.getString(4));
            message.setType(cursor.getInt(5));
            message.setTime(cursor.getLong(6));
            messages.add(message);
        }
        cursor.close();
        return messages;
    }
}
