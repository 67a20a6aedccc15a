/*
 * Declares Realm accessor pairs for a named location whose position is held in a linked Coordinate
 * object with longitude and latitude.
 */
package io.realm;

import com.miveto.speedtopic.realms.Coordinate;

public interface FeedLocationRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public Coordinate realmGet$coordinate();
    public void realmSet$coordinate(Coordinate value);
}
