package com.miveto.speedtopic.models;

import com.miveto.speedtopic.realms.User;

import org.json.JSONObject;

/**
 * One visit to my profile: who came ("user", may be null) and when ("created_at", Unix seconds).
 */
public class Visiter {
    public User visiter;
    public long createdUnixTime;

    /**
     * Returns null only for null input. A missing or unparsable "user" leaves visiter null; a
     * missing "created_at" gives 0.
     */
    public static Visiter parse(JSONObject visiterJSON) {
        if (visiterJSON == null) {
            return null;
        }
        Visiter visiter = new Visiter();
        visiter.visiter = User.parse(visiterJSON.optJSONObject("user"));
        visiter.createdUnixTime = visiterJSON.optLong("created_at");
        return visiter;
    }
}
