/*
 * Holds the place name and coordinate of a location feed as a Realm object; Feed.parse fills both
 * from the first attachment.
 */
package com.miveto.speedtopic.realms;

import io.realm.FeedLocationRealmProxyInterface;
import io.realm.RealmObject;

public class FeedLocation extends RealmObject implements FeedLocationRealmProxyInterface {

    public String name;
    /**
     * Null until set; the constructor gives a default only to the name.
     */
    public Coordinate coordinate;

    public FeedLocation() {
        this.realmSet$name("");
    }

    @Override
    public Coordinate realmGet$coordinate() {
        return coordinate;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$coordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
