/*
 * Models a topic as a Realm row and builds one from server JSON. parse(String) wraps the text in a
 * JSONObject and hands it to parse(JSONObject), which fills the fields through the realmSet$
 * accessors. When a key is absent, it falls back to the same defaults the constructor uses. The
 * creator is parsed into a nested User, while storing it and keeping infoClosed is left to
 * TopicHelper.saveTopic. Timestamps are Unix seconds, taken as System.currentTimeMillis() / 1000.
 */
package com.miveto.speedtopic.realms;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.TopicRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends RealmObject implements TopicRealmProxyInterface {
    @PrimaryKey
    public String id;
    public String name;
    public String description;
    public String icon;
    /**
     * Filled from the "user" key by parse, and left null when that key is missing or holds too few
     * keys.
     */
    public User creater;
    /**
     * All three timestamps hold seconds, not milliseconds, and choicestUnixTime 0 means no
     * "choicest_at" was given.
     */
    public long createdUnixTime;
    public int postCount;
    public int newCount;
    public int posterCount;
    public int memberCount;
    public long updatedUnixTime;
    public long choicestUnixTime;
    public boolean isActive;
    public int genderLimit;
    public boolean subscribed;
    /**
     * Kept only locally: parse never reads it, so a freshly parsed topic always carries false
     * here.
     */
    public boolean infoClosed;

    public Topic() {
        id = "";
        name = "";
        description = "";
        icon = "";
        createdUnixTime = System.currentTimeMillis() / 1000;
        postCount = 0;
        newCount = 0;
        posterCount = 0;
        memberCount = 0;
        updatedUnixTime = System.currentTimeMillis() / 1000;
        choicestUnixTime = 0;
        isActive = true;
        genderLimit = 3;
        subscribed = false;
        infoClosed = false;
    }

    /**
     * Null or empty text returns null without parsing, and malformed JSON is logged and also gives
     * null, so null is the only failure signal.
     */
    public static Topic parse(String jsonString) {
        Topic topic = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                topic = parse(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return topic;
    }

    /**
     * @param jsonObject 解析对象
     * @return 返回解析后的对象，如果解析失败则返回null
     */
    public static Topic parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Topic topic = new Topic();
        topic.realmSet$id(jsonObject.optString("id"));
        // A topic without "id" gets "" from optString and is rejected with null. Because id is the
        // primary key, every keyless topic would otherwise land on the same "" row.
        if (TextUtils.isEmpty(topic.realmGet$id())) {
            return null;
        }
        topic.realmSet$name(jsonObject.optString("name", ""));
        topic.realmSet$description(jsonObject.optString("description", ""));
        topic.realmSet$icon(jsonObject.optString("icon"));
        // A missing "created_at" falls back to now in seconds, and "updated_at" below falls back
        // to that value. So for {"id":"t1"} both timestamps equal the parse time.
        topic.realmSet$createdUnixTime(
                jsonObject.optLong("created_at", System.currentTimeMillis() / 1000));
        JSONObject creatorJSON = jsonObject.optJSONObject("user");
        // The creator is kept only when the "user" object has more than one key. For example,
        // {"uid":"u1"} alone is skipped and creater stays null, while {"uid":"u1","nickname":"A"}
        // goes to User.parse, which still returns null if uid is absent.
        if (creatorJSON != null && creatorJSON.length() > 1) {
            topic.realmSet$creater(User.parse(creatorJSON));
        }
        // Missing counts become 0 through optInt's default.
        topic.realmSet$postCount(jsonObject.optInt("post_count"));
        topic.realmSet$newCount(jsonObject.optInt("new_count"));
        topic.realmSet$posterCount(jsonObject.optInt("poster_count"));
        topic.realmSet$memberCount(jsonObject.optInt("member_count"));
        topic.realmSet$updatedUnixTime(
                jsonObject.optLong("updated_at", topic.realmGet$createdUnixTime()));
        topic.realmSet$choicestUnixTime(jsonObject.optLong("choicest_at", 0));
        // These defaults, true and 3, mirror the constructor, so a parsed topic and a new one
        // agree when the keys are absent.
        topic.realmSet$isActive(jsonObject.optBoolean("is_active", true));
        topic.realmSet$genderLimit(jsonObject.optInt("gender_limit", 3));
        topic.realmSet$subscribed(jsonObject.optBoolean("subscribed", false));

        return topic;
    }

    @Override
    public long realmGet$choicestUnixTime() {
        return choicestUnixTime;
    }

    @Override
    public long realmGet$createdUnixTime() {
        return createdUnixTime;
    }

    @Override
    public User realmGet$creater() {
        return creater;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public int realmGet$genderLimit() {
        return genderLimit;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$infoClosed() {
        return infoClosed;
    }

    @Override
    public boolean realmGet$isActive() {
        return isActive;
    }

    @Override
    public int realmGet$memberCount() {
        return memberCount;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$newCount() {
        return newCount;
    }

    @Override
    public int realmGet$postCount() {
        return postCount;
    }

    @Override
    public int realmGet$posterCount() {
        return posterCount;
    }

    @Override
    public boolean realmGet$subscribed() {
        return subscribed;
    }

    @Override
    public long realmGet$updatedUnixTime() {
        return updatedUnixTime;
    }

    @Override
    public void realmSet$choicestUnixTime(long choicestUnixTime) {
        this.choicestUnixTime = choicestUnixTime;
    }

    @Override
    public void realmSet$createdUnixTime(long createdUnixTime) {
        this.createdUnixTime = createdUnixTime;
    }

    @Override
    public void realmSet$creater(User creater) {
        this.creater = creater;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$genderLimit(int genderLimit) {
        this.genderLimit = genderLimit;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$infoClosed(boolean infoClosed) {
        this.infoClosed = infoClosed;
    }

    @Override
    public void realmSet$isActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public void realmSet$memberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$newCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public void realmSet$postCount(int postCount) {
        this.postCount = postCount;
    }

    @Override
    public void realmSet$posterCount(int posterCount) {
        this.posterCount = posterCount;
    }

    @Override
    public void realmSet$subscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public void realmSet$updatedUnixTime(long updatedUnixTime) {
        this.updatedUnixTime = updatedUnixTime;
    }
}
