/*
 * Accessor pairs for a stored do-not-disturb setting: an on/off flag plus a start time and an end
 * time, each split into separate hour and minute ints.
 */
package io.realm;

public interface UserDoNotDisturbRealmProxyInterface {
    public boolean realmGet$isOn();
    public void realmSet$isOn(boolean value);
    public int realmGet$fromHour();
    public void realmSet$fromHour(int value);
    public int realmGet$fromMinute();
    public void realmSet$fromMinute(int value);
    public int realmGet$toHour();
    public void realmSet$toHour(int value);
    public int realmGet$toMinute();
    public void realmSet$toMinute(int value);
}
