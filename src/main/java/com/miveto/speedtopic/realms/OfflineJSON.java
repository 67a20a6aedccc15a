/*
 * Caches raw JSON text in Realm, one row per name, so a screen can read back its last saved server
 * response. withName finds a row by the enum's rawValue, and JSON() turns the stored text back
 * into a JSONObject.
 */
package com.miveto.speedtopic.realms;

import io.realm.OfflineJSONRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineJSON extends RealmObject implements OfflineJSONRealmProxyInterface {
    /**
     * The rawValue strings are what gets stored as the primary key, so changing one leaves rows
     * saved under the old string unreachable through withName.
     */
    public enum OfflineJSONName {
        PostTips("postTips"),
        DiscoverUsersMoments("discoverUsersMoments"),
        FeedsOfType("feedsOfType"),
        DiscoverViewpagers("discoverViewpagers"),
        DiscoverRecommendTopic("discoverRecommendTopic");

        private String value;

        OfflineJSONName(String value) {
            this.value = value;
        }
        public String rawValue() {
            return value;
        }
    }

    @PrimaryKey
    public String name;
    public String data;

    public OfflineJSON() {
        name = "";
        data = "";
    }

    public OfflineJSON(String name, String data) {
        this.name = name;
        this.data = data;
    }

    /**
     * @return 解析后的JSON，如果转换失败则返回null。
     */
    public JSONObject JSON() {
        // Returns null both when parsing throws and when the object has no keys. For example, data
        // "" fails to parse and data "{}" has length 0, so a caller cannot tell an empty entry
        // from an unreadable one.
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject != null && jsonObject.length() > 0) {
                return jsonObject;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static OfflineJSON withName(OfflineJSONName name, Realm realm) {
        // findFirst gives null when no row has this name, so callers must handle an absent entry.
        return realm.where(OfflineJSON.class).equalTo("name", name.rawValue()).findFirst();
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
