/*
 * Holds the titles and vote counts of a four-option vote read from JSON. The string overload
 * parses the text and hands the object to the JSONObject overload, which fills every field.
 */
package com.miveto.speedtopic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteInfo {
    public String title1;
    public String title2;
    public String title3;
    public String title4;
    public int votes1;
    public int votes2;
    public int votes3;
    public int votes4;

    /**
     * Returns null, after printing the stack trace, when the text is not valid JSON, so callers
     * must check for null.
     */
    public static VoteInfo parse(String info) {
        try {
            return parse(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static VoteInfo parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        VoteInfo voteInfo = new VoteInfo();
        // Missing keys fall back to defaults: {"title1":"A","votes1":5} yields title2 to title4 as
        // empty strings and votes2 to votes4 as 0.
        voteInfo.title1 = jsonObject.optString("title1", "");
        voteInfo.title2 = jsonObject.optString("title2", "");
        voteInfo.title3 = jsonObject.optString("title3", "");
        voteInfo.title4 = jsonObject.optString("title4", "");
        voteInfo.votes1 = jsonObject.optInt("votes1", 0);
        voteInfo.votes2 = jsonObject.optInt("votes2", 0);
        voteInfo.votes3 = jsonObject.optInt("votes3", 0);
        voteInfo.votes4 = jsonObject.optInt("votes4", 0);
        return voteInfo;
    }
}
