/*
 * Realm model pairing a push notification key with an integer notification ID. The key is built by
 * keyString() and serves as the primary key, and notifyId holds a value from createUniqueNotifyId.
 */
package com.miveto.speedtopic.realms;

import com.miveto.speedtopic.receivers.GetuiPushReceiver;

import io.realm.NotificationInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NotificationInfo extends RealmObject implements NotificationInfoRealmProxyInterface {

    @PrimaryKey
    public String keyString; // 类型、ID拼接
    public int notifyId;

    public NotificationInfo() {
        this.notifyId = 0;
        this.keyString = "";
    }

    /**
     * Concatenates the type's raw value and the ID with no separator between them.
     */
    public static String keyString(GetuiPushReceiver.RemoteNotificationType type, String ID) {

        return type.rawValue() + ID;
    }

    /**
     * randomInt is between 1 and 50: Math.random() lies in [0,1), so times 50 plus 1 lies in
     * [1,51), and the cast truncates. The millisecond time times 100, plus that value, is then
     * narrowed to int, which keeps only its low 32 bits.
     */
    public static int createUniqueNotifyId() {
        int randomInt = (int) (1 + Math.random() * (50));
        return (int) (System.currentTimeMillis() * 100 + randomInt);
    }

    @Override
    public String realmGet$keyString() {
        return keyString;
    }

    @Override
    public int realmGet$notifyId() {
        return notifyId;
    }

    @Override
    public void realmSet$keyString(String keyString) {
        this.keyString = keyString;
    }

    @Override
    public void realmSet$notifyId(int notifyId) {
        this.notifyId = notifyId;
    }
}
