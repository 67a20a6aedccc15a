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
     * Returns null when the text is not valid JSON, so callers must check the result before
     * reading any field.
     */
    public static VoteInfo parse(String info) {
        try {
            return parse(new JSONObject(info));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static VoteInfo parse(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // Missing keys fall back to empty titles and zero votes, so a partial object still gives a
        // full instance.
        VoteInfo vi = new VoteInfo();
        vi.title1 = obj.optString("title1", "");
        vi.title2 = obj.optString("title2", "");
        vi.title3 = obj.optString("title3", "");
        vi.title4 = obj.optString("title4", "");
        vi.votes1 = obj.optInt("votes1", 0);
        vi.votes2 = obj.optInt("votes2", 0);
        vi.votes3 = obj.optInt("votes3", 0);
        vi.votes4 = obj.optInt("votes4", 0);
        return vi;
    }
}
