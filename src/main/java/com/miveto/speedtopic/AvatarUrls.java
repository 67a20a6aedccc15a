package com.miveto.speedtopic;

import android.content.Context;
import android.content.SharedPreferences;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.UserInfo;

/**
 * The signed-in user's profile as the GN screens read it, kept with the user that
 * helpers.UserSharedPreferencesUtil keeps: uid, nickname, intro, avatar, mobile and email are its
 * values, the other profile fields sit beside them in the same preferences. The user has one avatar,
 * a path under SessionManager.getImageServerUrl(), which also serves as the big and HD sizes.
 */
public class AvatarUrls {

	private static final String KEY_GENDER = "gender";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_CITY = "city";
	private static final String KEY_PROFESSION = "profession";

	public static UserInfo getUserInfo(Context context) {
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		SharedPreferences settings = sp.getSharedPreferences();
		UserInfo userInfo = new UserInfo();
		userInfo.uid = valueOf(sp.getUserID());
		userInfo.nickname = valueOf(sp.getNickname());
		userInfo.intro = valueOf(sp.getIntroduction());
		userInfo.mobile = valueOf(sp.getMobile());
		userInfo.email = valueOf(sp.getEmail());
		userInfo.avatar = getAvatarUrl(context);
		userInfo.bigAvatar = getBigAvatarUrl(context);
		userInfo.hdAvatar = getHdAvatarUrl(context);
		// 与 UserInfo.parse 的缺省值相同：性别 3 为未设置，生日 -1 为未设置
		userInfo.gender = settings.getInt(KEY_GENDER, 3);
		userInfo.birthday = settings.getLong(KEY_BIRTHDAY, -1);
		userInfo.city = settings.getString(KEY_CITY, "");
		userInfo.profession = settings.getString(KEY_PROFESSION, "");
		return userInfo;
	}

	public static void saveUserInfo(Context context, UserInfo userInfo) {
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		sp.setNickname(userInfo.nickname);
		sp.setIntroduction(userInfo.intro);
		sp.setMobile(userInfo.mobile);
		sp.setEmail(userInfo.email);
		sp.setAvatarUrl(userInfo.avatar);
		sp.getEditor().putInt(KEY_GENDER, userInfo.gender)
				.putLong(KEY_BIRTHDAY, userInfo.birthday)
				.putString(KEY_CITY, userInfo.city)
				.putString(KEY_PROFESSION, userInfo.profession)
				.commit();
	}

	public static String getAvatarUrl(Context context) {
		return valueOf(UserSharedPreferencesUtil.getInstance().getAvatarUrl());
	}

	public static String getBigAvatarUrl(Context context) {
		return getAvatarUrl(context);
	}

	public static String getHdAvatarUrl(Context context) {
		return getAvatarUrl(context);
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
