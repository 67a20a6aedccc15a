/*
 * Realm model for a notice shown to the user, built from server JSON by the two parse methods.
 * parse(String) parses the text and returns null on malformed JSON. parse(JSONObject) falls back
 * to defaults for missing keys and rejects an object without an id. The sender goes into the
 * ignored parsedfromOperator field; the persisted fromOperator is not set by parsing.
 */
package com.miveto.speedtopic.realms;

import android.text.TextUtils;

import io.realm.NoticeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends RealmObject implements NoticeRealmProxyInterface {

    @PrimaryKey
    public String ID;
    public int type;
    public String textContent;
    public long createdUnixTime;
    public boolean readed;
    public User fromOperator;
    public String extText;
    public String extPictureURLString;
    public String extDataString;

    /**
     * createdUnixTime defaults to the current time in seconds, which is milliseconds divided by
     * 1000.
     */
    public Notice() {
        this.ID = "";
        this.type = Type.SIMPLE_TEXT;
        this.textContent = "";
        this.createdUnixTime = System.currentTimeMillis() / 1000;
        this.readed = false;
        this.extText = "";
        this.extPictureURLString = "";
        this.extDataString = "";
    }

    /**
     * Integer codes for the type field. The field is a plain int, so parse keeps any other value
     * unchanged.
     */
    public static class Type {

        public static final int SIMPLE_TEXT = 0;
        public static final int SIMPLE_URL = 1;
        public static final int CHANNEL_LOVE_SHOW = 10; // 爱的声明
    }

    @Ignore
    public User parsedfromOperator;

    /**
     * A null return means the text was not valid JSON or had no id.
     */
    public static Notice parse(String jsonString) {
        Notice notice = null;

        try {
            JSONObject noticeObject = new JSONObject(jsonString);
            notice = parse(noticeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notice;
    }

    public static Notice parse(JSONObject noticeObject) {
        Notice notice = null;

        if (noticeObject != null) {

            notice = new Notice();
            notice.ID = noticeObject.optString("id", "");
            // A missing or empty id returns null, because the ID is the primary key.
            if (TextUtils.isEmpty(notice.ID)) {
                notice = null;
            } else {
                // Missing keys fall back to the same defaults the constructor uses, except that
                // created_at falls back to the time of parsing.
                notice.type = noticeObject.optInt("type", Type.SIMPLE_TEXT);
                notice.textContent = noticeObject.optString("content", "");
                notice.createdUnixTime = noticeObject.optLong("created_at", System.currentTimeMillis() / 1000);
                // readed arrives as an integer; only 1 counts as read, so 0, 2 or a missing key
                // all give false.
                notice.readed = noticeObject.optInt("readed", 0) == 1;
                notice.extText = noticeObject.optString("ext_text", "");
                notice.extPictureURLString = noticeObject.optString("ext_picture", "");
                notice.extDataString = noticeObject.optString("ext_data", "");

                // optJSONObject returns null when from_operator is absent or not an object, and
                // that null is passed straight to User.parse.
                JSONObject fromOperatorInfo = noticeObject.optJSONObject("from_operator");
                notice.parsedfromOperator = User.parse(fromOperatorInfo);
            }
        }

        return notice;
    }

    @Override
    public String realmGet$ID() {
        return ID;
    }

    @Override
    public long realmGet$createdUnixTime() {
        return createdUnixTime;
    }

    @Override
    public String realmGet$extDataString() {
        return extDataString;
    }

    @Override
    public String realmGet$extPictureURLString() {
        return extPictureURLString;
    }

    @Override
    public String realmGet$extText() {
        return extText;
    }

    @Override
    public User realmGet$fromOperator() {
        return fromOperator;
    }

    @Override
    public boolean realmGet$readed() {
        return readed;
    }

    @Override
    public String realmGet$textContent() {
        return textContent;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$ID(String ID) {
        this.ID = ID;
    }

    @Override
    public void realmSet$createdUnixTime(long createdUnixTime) {
        this.createdUnixTime = createdUnixTime;
    }

    @Override
    public void realmSet$extDataString(String extDataString) {
        this.extDataString = extDataString;
    }

    @Override
    public void realmSet$extPictureURLString(String extPictureURLString) {
        this.extPictureURLString = extPictureURLString;
    }

    @Override
    public void realmSet$extText(String extText) {
        this.extText = extText;
    }

    @Override
    public void realmSet$fromOperator(User fromOperator) {
        this.fromOperator = fromOperator;
    }

    @Override
    public void realmSet$readed(boolean readed) {
        this.readed = readed;
    }

    @Override
    public void realmSet$textContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
