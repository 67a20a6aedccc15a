/*
 * Stores one do-not-disturb schedule as a Realm object: an on/off switch plus start and end times
 * given as hour and minute.
 */
package com.miveto.speedtopic.realms;

import io.realm.RealmObject;
import io.realm.UserDoNotDisturbRealmProxyInterface;

public class UserDoNotDisturb extends RealmObject implements UserDoNotDisturbRealmProxyInterface {
    public boolean isOn;
    public int fromHour;
    public int fromMinute;
    public int toHour;
    public int toMinute;

    /**
     * Defaults to off with a window from 22:00 to 07:30. The start is later than the end, so this
     * window spans midnight, and nothing here checks that hours stay within 0 to 23 or minutes
     * within 0 to 59.
     */
    public UserDoNotDisturb() {
        isOn = false;
        fromHour = 22;
        fromMinute = 00;
        toHour = 7;
        toMinute = 30;
    }

    @Override
    public int realmGet$fromHour() {
        return fromHour;
    }

    @Override
    public int realmGet$fromMinute() {
        return fromMinute;
    }

    @Override
    public boolean realmGet$isOn() {
        return isOn;
    }

    @Override
    public int realmGet$toHour() {
        return toHour;
    }

    @Override
    public int realmGet$toMinute() {
        return toMinute;
    }

    @Override
    public void realmSet$fromHour(int fromHour) {
        this.fromHour = fromHour;
    }

    @Override
    public void realmSet$fromMinute(int fromMinute) {
        this.fromMinute = fromMinute;
    }

    @Override
    public void realmSet$isOn(boolean isOn) {
        this.isOn = isOn;
    }

    @Override
    public void realmSet$toHour(int toHour) {
        this.toHour = toHour;
    }

    @Override
    public void realmSet$toMinute(int toMinute) {
        this.toMinute = toMinute;
    }
}
