package com.miveto.speedtopic.realms;

import io.realm.CoordinateRealmProxyInterface;
import io.realm.RealmObject;

/**
 * A point in degrees. The setters store any value; safeConfigureWithLatitude keeps it on the map.
 */
public class Coordinate extends RealmObject implements CoordinateRealmProxyInterface {

    private double longitude;
    private double latitude;

    /**
     * Clamps latitude to [-90, 90] and longitude to [-180, 180].
     */
    public void safeConfigureWithLatitude(double latitude, double longitude) {
        this.realmSet$latitude(Math.max(-90, Math.min(90, latitude)));
        this.realmSet$longitude(Math.max(-180, Math.min(180, longitude)));
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }
}
