package com.miveto.speedtopic.ui.topics.models;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One page of the discover carousel. pageID says what a tap opens (100 web page, 140 feed, 142
 * topic, 143 topic list) and data holds what that page needs.
 */
public class DiscoverViewpagerInfo {
    public int pageID;
    public String img;
    public JSONObject data;

    /**
     * Returns null for null input or a missing or empty "img". A missing "data" becomes an empty
     * object, so a tap on that page does nothing.
     */
    public static DiscoverViewpagerInfo parse(JSONObject infoJSON) {
        if (infoJSON == null) return null;

        DiscoverViewpagerInfo info = new DiscoverViewpagerInfo();
        info.img = infoJSON.optString("img");
        if (TextUtils.isEmpty(info.img)) return null;

        info.pageID = infoJSON.optInt("page_id");
        info.data = infoJSON.optJSONObject("data");
        if (info.data == null) {
            info.data = new JSONObject();
        }
        return info;
    }
}
