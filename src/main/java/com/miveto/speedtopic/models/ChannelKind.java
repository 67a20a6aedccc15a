/*
 * Parses a channel category (id, title, icon) from JSON; empty text, malformed JSON or a null
 * object gives null.
 */
package com.miveto.speedtopic.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelKind implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public String icon;

	public static ChannelKind parse(String jsonString){
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		ChannelKind channelKind = null;
		try {
			channelKind = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelKind;
	}
	
	public static ChannelKind parse(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		ChannelKind channelKind = new ChannelKind();
		// A missing id reads as -1 and missing title or icon as "".
		channelKind.id = jsonObject.optInt("id", -1);
		channelKind.title = jsonObject.optString("title", "");
		channelKind.icon = jsonObject.optString("icon", "");
		return channelKind;
	}
}
