package com.miveto.speedtopic.realms;

import android.text.TextUtils;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

import io.realm.Realm;

/**
 * Read and write helpers for cached User rows; every method works on the realm the caller passes
 * in.
 */
public class UserHelper {
    /**
     * Looks up a cached user by user ID.
     *
     * @param userID
     * @param realm
     * @return the user, or null if none is cached
     */
    public static User userWithUserID(String userID, Realm realm) {
        // Returns the first match only; null when no row has this userID.
        return realm.where(User.class)
                .equalTo("userID", userID)
                .findFirst();
    }

    /**
     * Looks up a cached user by username.
     *
     * @param username
     * @param realm
     * @return the user, or null if none is cached
     */
    public static User userWithUsername(String username, Realm realm) {
        return realm.where(User.class)
                .equalTo("username", username)
                .findFirst();
    }

    /**
     * Returns the signed-in user, creating it in the realm from the saved preferences if missing.
     *
     * @param realm
     * @return the signed-in user, or null if no user ID is saved
     */
    public static User tryGetOrCreateMeInRealm(Realm realm) {
        // Without a saved user ID nothing is created and null is returned.
        String userID = UserSharedPreferencesUtil.getInstance().getUserID();
        if (null != userID) {
            User me = userWithUserID(userID, realm);
            if (null == me) {
                me = new User();
                me.realmSet$userID(userID);
                me.realmSet$friendState(User.UserFriendState.Me.rawValue());

                String nickname = UserSharedPreferencesUtil.getInstance().getNickname();
                if (null != nickname) {
                    me.realmSet$nickname(nickname);
                }

                String avatarURLString = UserSharedPreferencesUtil.getInstance().getAvatarUrl();
                if (null != avatarURLString) {
                    me.realmSet$avatarURLString(avatarURLString);
                }

                // copyToRealm needs an open write transaction.
                realm.beginTransaction();
                // Keep the returned managed copy; the unmanaged object is not tracked by the
                // realm.
                me = realm.copyToRealm(me);
                realm.commitTransaction();
            }
            return me;
        }

        return null;
    }

    /**
     * Stores the user in the realm, updating an existing entry if there is one.
     *
     * @param user
     * @param realm
     * @param autoWrite whether to wrap the write in its own transaction
     * @return the managed user
     */
    public static User cacheUser(User user, Realm realm, boolean autoWrite) {
        // An existing row is merged field by field, so fields the incoming user leaves at their
        // defaults keep their cached values.
        User realmUser = UserHelper.userWithUserID(user.realmGet$userID(), realm);
        if (null != realmUser) {
            // With autoWrite false the caller must already be inside a write transaction.
            if (autoWrite) {
                realm.beginTransaction();
                realmUser = updateUser(realmUser, user);
                realm.commitTransaction();
            } else {
                realmUser = updateUser(realmUser, user);
            }

        } else {
            if (autoWrite) {
                realm.beginTransaction();
                // No row matched this userID, so this inserts a new one.
                realmUser = realm.copyToRealmOrUpdate(user);
                realm.commitTransaction();
            } else {
                realmUser = realm.copyToRealmOrUpdate(user);
            }
        }
        return realmUser;
    }

    /**
     * Copies every field of user that holds a non-default value onto userToUpdate.
     *
     * @param userToUpdate
     * @param user
     * @return userToUpdate
     */
    private static User updateUser(User userToUpdate, User user) {

        if (!user.realmGet$username().isEmpty()) {
            userToUpdate.realmSet$username(user.realmGet$username());
        }

        if (!user.realmGet$nickname().isEmpty()) {
            userToUpdate.realmSet$nickname(user.realmGet$nickname());
        }

        if (!user.realmGet$avatarURLString().isEmpty()) {
            userToUpdate.realmSet$avatarURLString(user.realmGet$avatarURLString());
        }

        // Default values mean "not sent", so this merge can never reset a cached field back to its
        // default.
        if (user.realmGet$gender() != User.defaultGender) {
            userToUpdate.realmSet$gender(user.realmGet$gender());
        }

        if (!user.realmGet$introduction().isEmpty()) {
            userToUpdate.realmSet$introduction(user.realmGet$introduction());
        }

        if (!user.realmGet$badge().isEmpty()) {
            userToUpdate.realmSet$badge(user.realmGet$badge());
        }

        if (user.realmGet$createdUnixTime() != User.defaultCreatedUnixTime) {
            userToUpdate.realmSet$createdUnixTime(user.realmGet$createdUnixTime());
        }

        if (user.realmGet$lastSignInUnixTime() != User.defaultLastSignInUnixTime) {
            userToUpdate.realmSet$lastSignInUnixTime(user.realmGet$lastSignInUnixTime());
        }

        if (user.realmGet$longitude() != User.defaultLongitude) {
            userToUpdate.realmSet$longitude(user.realmGet$longitude());
        }

        if (user.realmGet$latitude() != User.defaultLatitude) {
            userToUpdate.realmSet$latitude(user.realmGet$latitude());
        }

        if (user.realmGet$birthday() != User.defaultBirthday) {
            userToUpdate.realmSet$birthday(user.realmGet$birthday());
        }

        if (!user.realmGet$profession().isEmpty()) {
            userToUpdate.realmSet$profession(user.realmGet$profession());
        }

        if (!TextUtils.isEmpty(user.realmGet$hometown())) {
            userToUpdate.realmSet$hometown(user.realmGet$hometown());
        }

        if (!TextUtils.isEmpty(user.realmGet$relationshipStatus())) {
            userToUpdate.realmSet$relationshipStatus(user.realmGet$relationshipStatus());
        }

        // Zero is copied and only negative counts are skipped. For example, a cached fansCount of
        // 12 becomes 0 for an incoming 0 and stays 12 for an incoming -1.
        if (user.realmGet$attractiveness() >= 0) {
            userToUpdate.realmSet$attractiveness(user.realmGet$attractiveness());
        }

        if (user.realmGet$fansCount() >= 0) {
            userToUpdate.realmSet$fansCount(user.realmGet$fansCount());
        }

        if (user.realmGet$followerCount() >= 0) {
            userToUpdate.realmSet$followerCount(user.realmGet$followerCount());
        }

        if (user.realmGet$postCount() >= 0) {
            userToUpdate.realmSet$postCount(user.realmGet$postCount());
        }

        return userToUpdate;
    }
}
