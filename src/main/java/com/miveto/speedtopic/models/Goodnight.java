/*
 * Post model with audio, image, text, location strings and counters, parsed from server JSON with
 * defaults for missing keys. clone gives a shallow copy and switchLiked flips the local liked
 * flag.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Goodnight implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values for type; a missing type parses as 0, which matches neither.
	 */
	public static final int TYPE_PERSONAL = 1;
	public static final int TYPE_RANDOM = 3;

	public String uid;
	public String audio;
	public String img;
	public String content;
	public int type;
	public int praises;
	public String longitude;
	public String latitude;
	public String tag;
	public long time;
	public int id;
	public int responses;
	public String nickname;
	public int comments;
	public int status;
	public int gStatus;
	public String avatar;
	public boolean isLiked;
	public int is_collect;

	public static Goodnight parse(final String jsonString) {
		Goodnight goodnight = null;
		try {
			goodnight = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodnight;
	}

	public static Goodnight parse(final JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final Goodnight goodnight = new Goodnight();
		goodnight.id = jsonObject.optInt("id", 0);
		goodnight.uid = jsonObject.optString("uid", "");
		// With no fallback given, optString returns "" when audio is absent.
		goodnight.audio = jsonObject.optString("audio");
		goodnight.content = jsonObject.optString("content", "");
		goodnight.img = jsonObject.optString("img", "");
		goodnight.type = jsonObject.optInt("type");
		goodnight.tag = jsonObject.optString("tag", "");
		goodnight.longitude = jsonObject.optString("longitude", "");
		goodnight.latitude = jsonObject.optString("latitude", "");
		goodnight.praises = jsonObject.optInt("praises", 0);
		goodnight.comments = jsonObject.optInt("comments", 0);
		goodnight.responses = jsonObject.optInt("responses", 0);
		goodnight.time = jsonObject.optLong("time", -1);
		goodnight.is_collect = jsonObject.optInt("is_collect", 0);
		// goodnight_status and status both default to 1.
		goodnight.gStatus = jsonObject.optInt("goodnight_status", 1);
		goodnight.status = jsonObject.optInt("status", 1);
		// nickname falls back to "unknown" rather than an empty string.
		goodnight.nickname = jsonObject.optString("nickname", "unknown");
		goodnight.avatar = jsonObject.optString("avatar", "");
		goodnight.isLiked = jsonObject.optBoolean("is_liked", false);
		return goodnight;
	}

	/**
	 * Object.clone copies each field as it is, so both objects share the same strings, which
	 * cannot change; the catch does not run because the class implements Cloneable.
	 */
	@Override
	public Object clone() {
		Goodnight goodnight = null;
		try {
			goodnight = (Goodnight) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return goodnight;
	}

	/**
	 * Only isLiked flips; praises is not changed.
	 */
	public void switchLiked() {
		if (isLiked) {
			isLiked = false;
		} else {
			isLiked = true;
		}
	}
}
