/*
 * Channel model built from server JSON: parse(String) turns text into a JSONObject and hands it to
 * parse(JSONObject), which fills each field with optX lookups and defaults, so missing keys never
 * throw. Empty or malformed text, or a null object, yields null instead of a Channel.
 */
package com.miveto.speedtopic.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Codes for the type field; ChannelShow switches on the image, audio and vote codes too.
	 */
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_VOTE = 4;
	public static final int TYPE_TASK_SQUARE = 10;

	public String icon;
	public int id;
	public String title;
	public String intro;
	public int type;
	public int owner;
	public int verify;
	public long time;
	public boolean isBooked;
	public SimpleUser ownerInfo;
	public int newCount;
	
	public static Channel parse(final String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		Channel channel = null;
		try {
			channel = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channel;
	}

	public static Channel parse(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		Channel channel = new Channel();
		// -1 for id, owner and time marks a missing key, while type falls back to TYPE_TEXT and
		// verify to 1.
		channel.id = jsonObject.optInt("id", -1);
		channel.title = jsonObject.optString("title", "");
		channel.intro = jsonObject.optString("intro", "");
		channel.icon = jsonObject.optString("icon", "");
		channel.type = jsonObject.optInt("type", Channel.TYPE_TEXT);
		channel.owner = jsonObject.optInt("owner", -1);
		channel.verify = jsonObject.optInt("verify", 1);
		channel.time = jsonObject.optLong("time", -1);
		channel.isBooked = jsonObject.optBoolean("is_booked",false);
		channel.newCount = jsonObject.optInt("new_count", 0);
		// ownerInfo stays null when owner_info is absent or not an object, because
		// SimpleUser.parse returns null for a null object.
		channel.ownerInfo = SimpleUser.parse(jsonObject.optJSONObject("owner_info"));
		return channel;
	}

}
