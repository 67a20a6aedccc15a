package com.miveto.speedtopic.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 一个用户的本地消息库（SQLite，每个用户一个库）。消息按会话保存：通知在会话 100，晚安在会话 101，
 * 聊天在对方的 uid 下
 */
public class ChatMessageManager {
    private final SQLiteDatabase db;
    private final int uid;

    public ChatMessageManager(Context context, int uid) {
        this.uid = uid;
        db = context.openOrCreateDatabase("chat_" + uid + ".db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT, conversation INTEGER,"
                + " send_id INTEGER, recv_id INTEGER, status INTEGER, content TEXT, type INTEGER, time INTEGER,"
                + " nickname TEXT, avatar TEXT)");
    }

    /**
     * 保存一条消息，nickname 和 avatar 是对方的；返回消息的 id
     */
    public int saveMessage(ChatMessage message, String nickname, String avatar) {
        int conversation = message.getType() == 2 ? 100 : message.getType() == 3 ? 101
                : message.getSendId() == uid ? message.getRecvId() : message.getSendId();
        ContentValues values = new ContentValues();
        values.put("conversation", conversation);
        values.put("send_id", message.getSendId());
        values.put("recv_id", message.getRecvId());
        values.put("status", message.getStatus());
        values.put("content", message.getContent());
        values.put("type", message.getType());
        values.put("time", message.getTime());
        values.put("nickname", nickname);
        values.put("avatar", avatar);
        return (int) db.insert("message", null, values);
    }
}
