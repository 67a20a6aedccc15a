/*
 * Holds the link preview data for one URL as a Realm row, keyed by the URL string, with only a
 * Realm accessor pair for each field.
 */
package com.miveto.speedtopic.realms;

import io.realm.OpenGraphInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OpenGraphInfo extends RealmObject implements OpenGraphInfoRealmProxyInterface {

    /**
     * As the primary key, two rows can never share a URL, so an insert-or-update for the same URL
     * overwrites the earlier preview.
     */
    @PrimaryKey
    public String URLString;
    public String siteName;
    public String title;
    public String infoDescription;
    public String thumbnailImageURLString;

    /**
     * Every field starts as an empty string, so a freshly built object holds no null text.
     */
    public OpenGraphInfo() {
        URLString = "";
        siteName = "";
        title = "";
        infoDescription = "";
        thumbnailImageURLString = "";
    }

    @Override
    public String realmGet$URLString() {
        return URLString;
    }

    @Override
    public String realmGet$infoDescription() {
        return infoDescription;
    }

    @Override
    public String realmGet$siteName() {
        return siteName;
    }

    @Override
    public String realmGet$thumbnailImageURLString() {
        return thumbnailImageURLString;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$URLString(String URLString) {
        this.URLString = URLString;
    }

    @Override
    public void realmSet$infoDescription(String infoDescription) {
        this.infoDescription = infoDescription;
    }

    @Override
    public void realmSet$siteName(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public void realmSet$thumbnailImageURLString(String thumbnailImageURLString) {
        this.thumbnailImageURLString = thumbnailImageURLString;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
