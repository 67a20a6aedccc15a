package com.miveto.speedtopic.realms;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.UserLocationNameRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class UserLocationName extends RealmObject implements UserLocationNameRealmProxyInterface {
    /**
     * Primary key, so the realm holds at most one location name per user.
     */
    @PrimaryKey
    public String userID;

    public String locationName;

    public UserLocationName() {
        realmSet$userID("");
        realmSet$locationName("");
    }

    public UserLocationName(String userID, String locationName) {
        realmSet$userID("");
        realmSet$locationName("");
        realmSet$userID(userID);
        realmSet$locationName(locationName);
    }

    /**
     * Looks up the cached location name of a user.
     *
     * @param userID
     * @param realm
     * @return the entry, or null if none is cached
     */
    public UserLocationName withUserID(String userID, Realm realm) {
        return realm.where(UserLocationName.class)
                .equalTo("userID", userID)
                .findFirst();
    }

    /**
     * Proxy accessors read and write the public fields directly.
     */
    @Override
    public String realmGet$userID() {
        return userID;
    }

    @Override
    public void realmSet$userID(String userID) {
        this.userID = userID;
    }

    @Override
    public String realmGet$locationName() {
        return locationName;
    }

    @Override
    public void realmSet$locationName(String locationName) {
        this.locationName = locationName;
    }
}
