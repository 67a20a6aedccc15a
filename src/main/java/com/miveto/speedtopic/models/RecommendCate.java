/*
 * Parses a recommendation category with id, title and time, using -1 for a missing id or time and
 * "" for a missing title.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCate implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public long time;

    /**
     * No empty check, so empty or malformed text prints the JSONException and returns null.
     */
    public static RecommendCate parse(final String jsonString)
    {
        RecommendCate parsed = null;
        try
        {
            parsed = parse(new JSONObject(jsonString));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return parsed;
    }

    public static RecommendCate parse(JSONObject jsonObject)
    {
        if (null == jsonObject)
        {
            return null;
        }
        RecommendCate cate = new RecommendCate();
        cate.id = jsonObject.optInt("id", -1);
        cate.title = jsonObject.optString("title", "");
        cate.time = jsonObject.optLong("time", -1);
        return cate;
    }
}
