/*
 * Declares Realm getter and setter pairs for a coordinate's longitude and latitude, both stored as
 * double.
 */
package io.realm;

public interface CoordinateRealmProxyInterface {
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
}
