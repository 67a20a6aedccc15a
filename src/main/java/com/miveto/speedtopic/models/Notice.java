/*
 * Parses a notice that carries its sender's fields at the top level of the same JSON and may also
 * point to a channel and a show.
 */
package com.miveto.speedtopic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice {
	public static final int TYPE_NORMAL_TEXT = 1;
	public static final int TYPE_LOVE_SHOW = 2;

	public int id;
	public int type;
	public SimpleUser user;
	public long time;
	public String content;
	public String extraText;
	public String extraPicture;
	public Channel channel;
	public int showId;

	public static Notice parse(final String jsonString) {
		Notice newNotice = null;
		try {
			newNotice = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newNotice;
	}

	public static Notice parse(final JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final Notice newNotice = new Notice();
		newNotice.id = jsonObject.optInt("id", -1);
		newNotice.type = jsonObject.optInt("type", Notice.TYPE_NORMAL_TEXT);
		newNotice.content = jsonObject.optString("content", "");
		newNotice.time = jsonObject.optLong("time", -1);
		// The whole notice object is passed, so uid, nickname and avatar are read from the top
		// level rather than a nested object, and user is never null here.
		newNotice.user = SimpleUser.parse(jsonObject);
		newNotice.extraText = jsonObject.optString("extra_text", "");
		// With no fallback, a missing extra_picture becomes "".
		newNotice.extraPicture = jsonObject.optString("extra_picture");
		// Reading channel as a string accepts a nested object or text; a missing key gives "",
		// which Channel.parse(String) turns into null.
		newNotice.channel = Channel.parse(jsonObject.optString("channel", ""));
		newNotice.showId = jsonObject.optInt("show_id", -1);
		return newNotice;
	}
}
