package com.miveto.speedtopic;

import android.content.Context;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.UserInfo;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;

import io.realm.Realm;

/**
 * The signed-in user's profile as the GN screens read it, kept with the user that
 * helpers.UserSharedPreferencesUtil keeps: uid, nickname, intro, avatar, mobile and email are its
 * values; gender, birthday, city (hometown) and profession are those of the user's own record in the
 * realm, which sign-in's sync (UserAPI.syncMyInfoAndDoFurtherAction) fills. The user has one avatar,
 * a path under SessionManager.getImageServerUrl(), which also serves as the big and HD sizes.
 */
public class AvatarUrls {

	public static UserInfo getUserInfo(Context context) {
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		UserInfo userInfo = new UserInfo();
		userInfo.uid = orEmpty(sp.getUserID());
		userInfo.nickname = orEmpty(sp.getNickname());
		userInfo.intro = orEmpty(sp.getIntroduction());
		userInfo.mobile = orEmpty(sp.getMobile());
		userInfo.email = orEmpty(sp.getEmail());
		userInfo.avatar = getAvatarUrl(context);
		userInfo.bigAvatar = getBigAvatarUrl(context);
		userInfo.hdAvatar = getHdAvatarUrl(context);
		// 与 UserInfo.parse 的缺省值相同：性别 3 为未设置，生日 -1 为未设置
		userInfo.gender = 3;
		userInfo.birthday = -1;
		userInfo.city = "";
		userInfo.profession = "";
		Realm realm = Realm.getDefaultInstance();
		User me = UserHelper.userWithUserID(sp.getUserID(), realm);
		if (me != null) {
			userInfo.gender = me.realmGet$gender();
			userInfo.birthday = me.realmGet$birthday();
			userInfo.city = orEmpty(me.realmGet$hometown());
			userInfo.profession = orEmpty(me.realmGet$profession());
		}
		realm.close();
		return userInfo;
	}

	public static void saveUserInfo(Context context, UserInfo userInfo) {
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		sp.setNickname(userInfo.nickname);
		sp.setIntroduction(userInfo.intro);
		sp.setMobile(userInfo.mobile);
		sp.setEmail(userInfo.email);
		sp.setAvatarUrl(userInfo.avatar);
		Realm realm = Realm.getDefaultInstance();
		User me = UserHelper.tryGetOrCreateMeInRealm(realm);
		if (me != null) {
			realm.beginTransaction();
			me.realmSet$gender(userInfo.gender);
			me.realmSet$birthday(userInfo.birthday);
			me.realmSet$hometown(userInfo.city);
			me.realmSet$profession(userInfo.profession);
			realm.commitTransaction();
		}
		realm.close();
	}

	public static String getAvatarUrl(Context context) {
		return orEmpty(UserSharedPreferencesUtil.getInstance().getAvatarUrl());
	}

	public static String getBigAvatarUrl(Context context) {
		return getAvatarUrl(context);
	}

	public static String getHdAvatarUrl(Context context) {
		return getAvatarUrl(context);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
