/*
 * Parses an audio string and its duration; ChannelShow calls parse(String) with the media text of
 * audio posts.
 */
package com.miveto.speedtopic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundInfo {
    public String audio;
    public int duration;

    public static SoundInfo parse(String jsonString){
        SoundInfo info=null;
        try {
            info=parse(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    
    public static SoundInfo parse(JSONObject jsonObject){
        if(null == jsonObject){
            return null;
        }
        SoundInfo info=new SoundInfo();
        info.audio=jsonObject.optString("audio", "");
        // duration reads as 0 when missing.
        info.duration=jsonObject.optInt("duration",0);
        return info;
    }
}
