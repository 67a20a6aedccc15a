/*
 * Parses the short user profile (uid, nickname, avatar) that other models embed; nickname becomes
 * "unknown" and the others "" when missing.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
	public String nickname;
	public String avatar;

	/**
	 * No empty check: empty or malformed text prints the exception and gives null.
	 */
	public static SimpleUser parse(String jsonString) {
		SimpleUser user = null;
		try {
			user = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static SimpleUser parse(JSONObject jsonObject) {
		if (null == jsonObject){
			return null;
		}
		final SimpleUser user = new SimpleUser();
		user.uid = jsonObject.optString("uid", "");
		user.nickname = jsonObject.optString("nickname", "unknown");
		user.avatar = jsonObject.optString("avatar", "");
		return user;
	}
}
