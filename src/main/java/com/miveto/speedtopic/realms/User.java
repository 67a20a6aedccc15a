/*
 * Models a user as a Realm row, builds one from server JSON, and reaches the user's messages and
 * conversations through Realm queries on linked userID fields. Static defaults are shared by the
 * constructor and parse, so absent JSON keys mostly land on the same values as a fresh object.
 * Display helpers derive the chat name and sized avatar URLs from the stored strings.
 * cascadeDeleteInRealm removes the user together with the messages and conversations that point at
 * it.
 */
package com.miveto.speedtopic.realms;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class User extends RealmObject implements UserRealmProxyInterface {
    @PrimaryKey
    public String userID;
    public String username;
    public String nickname;
    public String avatarURLString;
    public int gender;
    public String introduction;
    public String badge;
    /**
     * Set by neither the constructor nor parse, so it stays null until assigned elsewhere.
     */
    public UserDoNotDisturb doNotDisturb;
    public long createdUnixTime;
    public long lastSignInUnixTime;
    public double longitude;
    public double latitude;
    public long birthday;
    public String profession;
    public String hometown;
    public String relationshipStatus;
    public int attractiveness;
    public int fansCount;
    public int followerCount;
    public int postCount;
    /**
     * Holds a UserFriendState rawValue from 0 to 5, and the default 0 is Stranger.
     */
    public int friendState;
    public String friendshipID;
    public boolean isBestfriend;
    public int bestfriendIndex;
    public boolean blocked;
    public boolean notificationEnabled;

    /**
     * Defaults read by both the constructor and parse. They are not final, so changing one changes
     * what every later object gets.
     */
    static int defaultGender = 0;
    static long defaultCreatedUnixTime = 0;
    static long defaultLastSignInUnixTime = 0;
    static double defaultLongitude = 0;
    static double defaultLatitude = 0;
    static long defaultBirthday = 0;
    static int defaultFriendState = 0;
    static boolean defaultIsBestfriend = false;
    static int defaultBestfriendIndex = 0;
    static boolean defaultBlocked = false;
    static boolean defaultNotificationEnabled = true;

    /**
     * Maps friend states to the ints stored in friendState. These numbers are persisted, so
     * renumbering one changes the meaning of rows already saved.
     */
    public enum UserFriendState {
        Stranger(0),
        IssuedRequest(1),
        Normal(2),
        Blocked(3),
        Me(4),
        Official(5);

        private int value;

        UserFriendState(int value) {
            this.value = value;
        }

        public int rawValue() {
            return value;
        }
    }

    public User() {
        userID = "";
        username = "";
        nickname = "";
        avatarURLString = "";
        gender = defaultGender;
        introduction = "";
        badge = "";
        createdUnixTime = defaultCreatedUnixTime;
        lastSignInUnixTime = defaultLastSignInUnixTime;
        longitude = defaultLongitude;
        latitude = defaultLatitude;
        birthday = defaultBirthday;
        profession = "";
        hometown = "";
        relationshipStatus = "";
        // Counts start at 0 here, but parse writes -1 for attractiveness and the three counts when
        // the JSON lacks them, so a parsed user can hold -1 where a new one holds 0.
        attractiveness = 0;
        fansCount = 0;
        followerCount = 0;
        postCount = 0;
        friendState = defaultFriendState;
        friendshipID = "";
        isBestfriend = defaultIsBestfriend;
        bestfriendIndex = defaultBestfriendIndex;
        blocked = defaultBlocked;
        notificationEnabled = defaultNotificationEnabled;
    }

    public RealmResults<Message> messages(Realm realm) {
        // Matches Message rows whose fromFriend link points at a user with this userID. findAll
        // returns live Realm results rather than a copy.
        return realm.where(Message.class)
                .equalTo("fromFriend.userID", realmGet$userID())
                .findAll();
    }

    public RealmResults<Conversation> conversations(Realm realm) {
        // Runs the same link query on Conversation.withFriend. The query allows several matches,
        // and conversation() below keeps only the first.
        return realm.where(Conversation.class)
                .equalTo("withFriend.userID", realmGet$userID())
                .findAll();
    }

    public Conversation conversation(Realm realm) {
        RealmResults<Conversation> conversations = conversations(realm);
        // Returns null when no conversation is linked, otherwise the first in result order.
        if (conversations != null && !conversations.isEmpty()) {
            return conversations.first();
        }
        return null;
    }

    /**
     * @return 检查给定用户是否已经是"自己"了
     */
    public boolean isMe() {
        // The signed-in user's ID comes from the shared-preferences singleton, and when none is
        // stored, no user counts as me.
        String myUserID = UserSharedPreferencesUtil.getInstance().getUserID();
        if (myUserID == null) {
            return false;
        }
        return myUserID.equals(realmGet$userID());
    }

    /**
     * @return 返回聊天界面上使用的用户完整名称（包含@的那种）
     */
    public String chatCellCompositedName() {
        // For example, nickname "Ann" and username "ann" give "Ann@ann", and with an empty
        // username only "Ann" is returned.
        if (realmGet$username().isEmpty()) {
            return realmGet$nickname();
        } else {
            return realmGet$nickname() + "@" + realmGet$username();
        }
    }

    /**
     * @return 大图头像URL，如果原头像URL不存在则返回null
     */
    public String bigAvatarURLString() {
        // String.replace swaps every "_normal" for "_big", so ".../a_normal.jpg" becomes
        // ".../a_big.jpg". A URL without "_normal" comes back unchanged rather than null.
        return realmGet$avatarURLString() != null ? realmGet$avatarURLString().replace("_normal", "_big") : null;
    }

    /**
     * Does the same rewrite with "_original", returning null only when no avatar URL is stored.
     */
    public String hdAvatarURLString() {
        return realmGet$avatarURLString() != null ? realmGet$avatarURLString().replace("_normal", "_original") : null;
    }

    /**
     * Does the same rewrite with "_nano".
     */
    public String nanoAvatarURLString() {
        return realmGet$avatarURLString() != null ? realmGet$avatarURLString().replace("_normal", "_nano") : null;
    }

    public String birthdayStr(String format, String optVal) {
        return optVal;
    }

    /**
     * Needs an open write transaction. The user is deleted last because its userID feeds both
     * queries, and a deleted Realm object can no longer be read.
     */
    public void cascadeDeleteInRealm(Realm realm) {
        // The user's messages and conversations go too, with every message of those conversations.
        for (Message message : messages(realm)) {
            message.deleteInRealm(realm);
        }
        for (Conversation conversation : conversations(realm)) {
            // Each conversation's messages are removed before the conversation itself, because the
            // conversation must still be valid to serve as the query argument.
            for (Message message : ConversationHelper.messagesOfConversation(conversation, realm)) {
                message.deleteInRealm(realm);
            }
            conversation.deleteFromRealm();
        }
        deleteFromRealm();
    }

    public static User parse(JSONObject jsonUser) {
        // Returns null for null input or a missing or empty "uid", and every other key is
        // optional.
        if (jsonUser == null) {
            return null;
        }
        User user = new User();
        user.realmSet$userID(jsonUser.optString("uid"));
        if (user.realmGet$userID().isEmpty()) {
            return null;
        }
        user.realmSet$username(jsonUser.optString("username"));
        user.realmSet$nickname(jsonUser.optString("nickname"));
        user.realmSet$avatarURLString(jsonUser.optString("avatar"));
        // Numeric fields fall back to the shared defaults, so an absent "gender" gives 0 just as
        // the constructor does, while optString fields fall back to "".
        user.realmSet$gender(jsonUser.optInt("gender", User.defaultGender));
        user.realmSet$introduction(jsonUser.optString("intro"));
        user.realmSet$badge(jsonUser.optString("badge"));
        user.realmSet$createdUnixTime(jsonUser.optLong("dateline", User.defaultCreatedUnixTime));
        user.realmSet$lastSignInUnixTime(jsonUser.optLong("last_login", User.defaultLastSignInUnixTime));
        user.realmSet$longitude(jsonUser.optDouble("longitude", User.defaultLongitude));
        user.realmSet$latitude(jsonUser.optDouble("latitude", User.defaultLatitude));
        user.realmSet$birthday(jsonUser.optLong("birthday", User.defaultBirthday));
        user.realmSet$profession(jsonUser.optString("profession"));
        user.realmSet$hometown(jsonUser.optString("hometown"));
        user.realmSet$relationshipStatus(jsonUser.optString("relationship_status"));
        user.realmSet$attractiveness(jsonUser.optInt("attractiveness", -1));
        user.realmSet$fansCount(jsonUser.optInt("fans_count", -1));
        user.realmSet$followerCount(jsonUser.optInt("follower_count", -1));
        user.realmSet$postCount(jsonUser.optInt("post_count", -1));
        // friendState, friendshipID, isBestfriend, bestfriendIndex, blocked, notificationEnabled
        // and doNotDisturb are never read from JSON, so a parsed user keeps their constructor
        // values.
        return user;
    }

    /**
     * Each realmGet$/realmSet$ pair implements the proxy interface by reading or writing the plain
     * field, and parse and the helpers above go through them.
     */
    @Override
    public int realmGet$attractiveness() {
        return attractiveness;
    }

    @Override
    public String realmGet$avatarURLString() {
        return avatarURLString;
    }

    @Override
    public String realmGet$badge() {
        return badge;
    }

    @Override
    public int realmGet$bestfriendIndex() {
        return bestfriendIndex;
    }

    @Override
    public long realmGet$birthday() {
        return birthday;
    }

    @Override
    public boolean realmGet$blocked() {
        return blocked;
    }

    @Override
    public long realmGet$createdUnixTime() {
        return createdUnixTime;
    }

    @Override
    public UserDoNotDisturb realmGet$doNotDisturb() {
        return doNotDisturb;
    }

    @Override
    public int realmGet$fansCount() {
        return fansCount;
    }

    @Override
    public int realmGet$followerCount() {
        return followerCount;
    }

    @Override
    public int realmGet$friendState() {
        return friendState;
    }

    @Override
    public String realmGet$friendshipID() {
        return friendshipID;
    }

    @Override
    public int realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$hometown() {
        return hometown;
    }

    @Override
    public String realmGet$introduction() {
        return introduction;
    }

    @Override
    public boolean realmGet$isBestfriend() {
        return isBestfriend;
    }

    @Override
    public long realmGet$lastSignInUnixTime() {
        return lastSignInUnixTime;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public boolean realmGet$notificationEnabled() {
        return notificationEnabled;
    }

    @Override
    public int realmGet$postCount() {
        return postCount;
    }

    @Override
    public String realmGet$profession() {
        return profession;
    }

    @Override
    public String realmGet$relationshipStatus() {
        return relationshipStatus;
    }

    @Override
    public String realmGet$userID() {
        return userID;
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public void realmSet$attractiveness(int attractiveness) {
        this.attractiveness = attractiveness;
    }

    @Override
    public void realmSet$avatarURLString(String avatarURLString) {
        this.avatarURLString = avatarURLString;
    }

    @Override
    public void realmSet$badge(String badge) {
        this.badge = badge;
    }

    @Override
    public void realmSet$bestfriendIndex(int bestfriendIndex) {
        this.bestfriendIndex = bestfriendIndex;
    }

    @Override
    public void realmSet$birthday(long birthday) {
        this.birthday = birthday;
    }

    @Override
    public void realmSet$blocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Override
    public void realmSet$createdUnixTime(long createdUnixTime) {
        this.createdUnixTime = createdUnixTime;
    }

    @Override
    public void realmSet$doNotDisturb(UserDoNotDisturb doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }

    @Override
    public void realmSet$fansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    @Override
    public void realmSet$followerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    @Override
    public void realmSet$friendState(int friendState) {
        this.friendState = friendState;
    }

    @Override
    public void realmSet$friendshipID(String friendshipID) {
        this.friendshipID = friendshipID;
    }

    @Override
    public void realmSet$gender(int gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$hometown(String hometown) {
        this.hometown = hometown;
    }

    @Override
    public void realmSet$introduction(String introduction) {
        this.introduction = introduction;
    }

    @Override
    public void realmSet$isBestfriend(boolean isBestfriend) {
        this.isBestfriend = isBestfriend;
    }

    @Override
    public void realmSet$lastSignInUnixTime(long lastSignInUnixTime) {
        this.lastSignInUnixTime = lastSignInUnixTime;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$notificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    @Override
    public void realmSet$postCount(int postCount) {
        this.postCount = postCount;
    }

    @Override
    public void realmSet$profession(String profession) {
        this.profession = profession;
    }

    @Override
    public void realmSet$relationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    /**
     * userID is the primary key, so setting it changes which row an insert-or-update targets.
     */
    @Override
    public void realmSet$userID(String userID) {
        this.userID = userID;
    }

    @Override
    public void realmSet$username(String username) {
        this.username = username;
    }
}
