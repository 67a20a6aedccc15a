/*
 * Full user profile parsed from JSON: identity and account flags, three avatar fields, personal
 * details, activity counters and money figures, plus a local liked flag. Every key has a default,
 * so a partial object still parses.
 */
package com.miveto.speedtopic.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = -1094945483813936349L;

	public String uid;
	public String nickname;
	public String email;
	public String mobile;
	public int init;
	public int status;
	public int mute;
	public int isDevil;

	public String avatar;
	public String bigAvatar;
	public String hdAvatar;
	public int gender;
	public long birthday;
	public String intro;
	public String city;
	public String location;
	public String profession;
	public long publishs;
	public long channels;
	public long channelsOwn;
	public long follows;
	public long fans;
	public int partners;

	public float balance;
	public float todayIncome;
	public float accumulated;
	public boolean isLiked;

	public static UserInfo parse(String jsonString) {
		UserInfo user = null;
		try {
			user = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static UserInfo parse(JSONObject jsonObject) {
		if (null == jsonObject)
			return null;

		final UserInfo user = new UserInfo();
		user.uid = jsonObject.optString("uid", "");
		user.nickname = jsonObject.optString("nickname", "unknown");
		user.email = jsonObject.optString("email", "");
		user.mobile = jsonObject.optString("mobile", "");
		user.init = jsonObject.optInt("init", 0);
		// status defaults to 1, while init, mute and is_devil default to 0.
		user.status = jsonObject.optInt("status", 1);
		user.mute = jsonObject.optInt("mute", 0);
		user.isDevil = jsonObject
				.optInt("is_devil", 0);

		user.avatar = jsonObject.optString("avatar", "");
		user.bigAvatar = jsonObject.optString("avatar_big", "");
		user.hdAvatar = jsonObject.optString("avatar_hd", "");
		// gender defaults to 3 and birthday to -1 when absent.
		user.gender = jsonObject.optInt("gender", 3);
		user.birthday = jsonObject.optLong("birthday", -1);
		user.intro = jsonObject.optString("intro", "");
		user.city = jsonObject.optString("city", "");
		user.location = jsonObject.optString("location", "");
		user.profession = jsonObject.optString("profession", "");
		// The counters are longs, except partners, which is an int.
		user.publishs = jsonObject.optLong("publishs", 0);
		user.channels = jsonObject.optLong("channels", 0);
		user.channelsOwn = jsonObject.optLong("channels_own", 0);
		user.follows = jsonObject.optLong("follows", 0);
		user.fans = jsonObject.optLong("fans", 0);
		user.partners = jsonObject.optInt("partners", 0);

		// Money values are read as double and narrowed to float, so only about seven significant
		// digits survive: 1234567.89 becomes 1234567.875; missing or non-numeric values give 0.
		user.balance = (float) jsonObject.optDouble("balance", 0);
		user.todayIncome = (float) jsonObject.optDouble("today_income", 0);
		user.accumulated = (float) jsonObject.optDouble("accumulated", 0);

		user.isLiked = jsonObject.optBoolean("is_liked", false);
		return user;
	}

	/**
	 * Flips only the local flag.
	 */
	public void switchLiked() {
		if (isLiked) {
			isLiked = false;
		} else {
			isLiked = true;
		}
	}
}
