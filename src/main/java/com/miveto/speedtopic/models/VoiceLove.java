/*
 * Voice post model parsed like Goodnight, but with a nested UserInfo from user_info in place of
 * flat nickname and avatar fields. clone is shallow and switchLiked flips only the local flag.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceLove implements Serializable, Cloneable {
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
	public int comments;
	public int status;
	public int gStatus;
	public boolean isLiked;
	public int is_collect;
	public UserInfo userInfo;

	public static VoiceLove parse(final String jsonString) {
		VoiceLove voiceLove = null;
		try {
			voiceLove = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voiceLove;
	}

	public static VoiceLove parse(final JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final VoiceLove voiceLove = new VoiceLove();
		voiceLove.id = jsonObject.optInt("id", 0);
		voiceLove.uid = jsonObject.optString("uid", "");
		// With no fallback, a missing audio becomes "".
		voiceLove.audio = jsonObject.optString("audio");
		voiceLove.content = jsonObject.optString("content", "");
		voiceLove.img = jsonObject.optString("img", "");
		voiceLove.type = jsonObject.optInt("type");
		voiceLove.tag = jsonObject.optString("tag", "");
		voiceLove.longitude = jsonObject.optString("longitude", "");
		voiceLove.latitude = jsonObject.optString("latitude", "");
		voiceLove.praises = jsonObject.optInt("praises", 0);
		voiceLove.comments = jsonObject.optInt("comments", 0);
		voiceLove.responses = jsonObject.optInt("responses", 0);
		voiceLove.time = jsonObject.optLong("time", -1);
		voiceLove.is_collect = jsonObject.optInt("is_collect", 0);
		// goodnight_status and status both default to 1.
		voiceLove.gStatus = jsonObject.optInt("goodnight_status", 1);
		voiceLove.status = jsonObject.optInt("status", 1);
		voiceLove.isLiked = jsonObject.optBoolean("is_liked", false);
		// userInfo stays null when user_info is absent or not an object.
		voiceLove.userInfo=UserInfo.parse(jsonObject.optJSONObject("user_info"));
		return voiceLove;
	}

	/**
	 * Shallow copy: the clone shares the same UserInfo object, so editing clone.userInfo also
	 * changes the original's.
	 */
	@Override
	public Object clone() {
		VoiceLove voiceLove = null;
		try {
			voiceLove = (VoiceLove) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return voiceLove;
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
