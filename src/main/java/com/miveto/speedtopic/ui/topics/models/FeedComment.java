package com.miveto.speedtopic.ui.topics.models;

import android.text.TextUtils;

import com.miveto.speedtopic.realms.User;

import org.json.JSONObject;

/**
 * One comment on a feed. Not stored in Realm; the creators are unmanaged Users.
 */
public class FeedComment {
    public String id;
    public User creator;
    /**
     * The user this comment answers, or null for a plain comment.
     */
    public User replyUser;
    public String textContent;
    public long createdUnixTime;

    /**
     * Returns null for null input, a missing or empty "id", or a "user" that User.parse rejects.
     */
    public static FeedComment parse(JSONObject commentJSON) {
        if (commentJSON == null) return null;

        FeedComment comment = new FeedComment();
        comment.id = commentJSON.optString("id");
        if (TextUtils.isEmpty(comment.id)) return null;

        comment.creator = User.parse(commentJSON.optJSONObject("user"));
        if (comment.creator == null) return null;

        comment.replyUser = User.parse(commentJSON.optJSONObject("reply_user"));
        comment.textContent = commentJSON.optString("content", "");
        // A missing created_at becomes 0.
        comment.createdUnixTime = commentJSON.optLong("created_at");
        return comment;
    }

    /**
     * "nickname: text", or just the text when the creator has no nickname.
     */
    public String nicknameWithTextContent() {
        if (TextUtils.isEmpty(creator.realmGet$nickname())) return textContent;
        return creator.realmGet$nickname() + ": " + textContent;
    }
}
