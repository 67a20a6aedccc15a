/*
 * Parses an item with id, title, image and a type-dependent data payload: TYPE_CHANNEL parses data
 * into channel, TYPE_WEBVIEW keeps it as url, and any other type, TYPE_TASK included, reads
 * nothing from it.
 */
package com.miveto.speedtopic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverViewpagerInfo {
	public static final int TYPE_CHANNEL = 1;
	public static final int TYPE_TASK = 2;
	public static final int TYPE_WEBVIEW = 3;

	public int id;
	public String title;
	public String img;
	public int type;
	public Channel channel;
	public String url;

	/**
	 * No empty check, so empty or malformed text prints the JSONException and returns null.
	 */
	public static DiscoverViewpagerInfo parse(final String jsonString) {
		DiscoverViewpagerInfo newInfo = null;
		try {
			newInfo = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newInfo;
	}

	public static DiscoverViewpagerInfo parse(final JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final DiscoverViewpagerInfo newInfo = new DiscoverViewpagerInfo();
		newInfo.id = jsonObject.optInt("id", -1);
		newInfo.title = jsonObject.optString("title", "");
		newInfo.img = jsonObject.optString("img", "");
		newInfo.type = jsonObject.optInt("type", -1);
		switch (newInfo.type) {
		case DiscoverViewpagerInfo.TYPE_CHANNEL:
			// optString returns a nested object's JSON text as well as a plain string, so data may
			// arrive either way; a missing data key gives "" and therefore a null channel.
			newInfo.channel = Channel.parse(jsonObject.optString("data"));
			break;
		case DiscoverViewpagerInfo.TYPE_WEBVIEW:
			newInfo.url = jsonObject.optString("data", "");
			break;
		default:
			break;
		}

		return newInfo;
	}
}
