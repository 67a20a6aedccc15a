/*
 * A process-wide singleton that holds the application context. It builds the API and file base
 * URLs from the server_url string and keeps session and switch values in the "SharedPreferences"
 * file. It also lists blocked users from Realm and broadcasts changes to the unread count. Setters
 * commit at once, so a later getter sees the new value.
 */
package com.miveto.speedtopic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.realms.User;

import io.realm.Realm;

/**
 * The GN screens' view of the session: the server URLs, built on the one server setting, and the
 * signed-in user and token, read from the same preferences that helpers.UserSharedPreferencesUtil
 * keeps.
 */
public class SessionManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process; contexts passed
	 * in later calls are ignored.
	 */
	private static SessionManager instance;

	private final Context context;

	private final SharedPreferences userSettings;

	private SessionManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// activity.
		this.context = context.getApplicationContext();
		userSettings = this.context.getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads calling at the same moment cannot create two instances.
	 */
	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	public static SessionManager from(Context context) {
		return getInstance(context);
	}

	/**
	 * This is server_url plus "/api/", and the other API-base getters all return it.
	 */
	public String getApiUrl() {
		return context.getString(R.string.server_url) + "/api/";
	}

	/** 图片（头像等）的基 url：服务器给的路径接在其后 */
	public String getImageServerUrl() {
		// This is server_url plus "/files/", and the media, avatar and resource getters all return
		// it.
		return context.getString(R.string.server_url) + "/files/";
	}

	/** 创建账号的接口基址：与 getApiUrl 相同 */
	public String getServerUrl() {
		return getApiUrl();
	}

	public String getApiHost() {
		return getApiUrl();
	}

	/** 语音、图片、头像文件都在同一个文件基址下 */
	public String getAudioUrl() {
		return getImageServerUrl();
	}

	public String getImageUrl() {
		return getImageServerUrl();
	}

	public String getImageBaseUrl() {
		return getImageServerUrl();
	}

	public String getMediaBaseUrl() {
		return getImageServerUrl();
	}

	public String getAvatarHost() {
		return getImageServerUrl();
	}

	/** 分享提示：1 已看过（不再提示），0 未看过 */
	public int getShareTipState() {
		return userSettings.getInt("shareTipState", 0);
	}

	public void setShareTipState(int value) {
		userSettings.edit().putInt("shareTipState", value).commit();
	}

	/** 小黑屋：1 不能发晚安 */
	public int getBlackState() {
		return userSettings.getInt("blackState", 0);
	}

	/** 禁言：1 不能发消息 */
	public int getBanState() {
		return userSettings.getInt("banState", 0);
	}

	/** 未读数变了：通知会话列表和导航栏刷新 */
	public void refreshUnread() {
		// Sends two broadcasts, one for the conversation list and one for the navigation bar; with
		// no receiver registered, nothing receives them.
		context.sendBroadcast(new Intent("android.intent.action.IM_BROADCAST_UPDATE_CONVERSATION"));
		context.sendBroadcast(new Intent("android.intent.action.IM_BROADCAST_UPDATE_NAVIGATION"));
	}

	public String getUid() {
		// Returns "" when the key has never been stored.
		return userSettings.getString("userID", "");
	}

	public String getToken() {
		return userSettings.getString("v1AccessToken", "");
	}

	/** 头像等资源文件的基 url，同 getImageServerUrl */
	public String getResourceUrl() {
		return getImageServerUrl();
	}

	/** 推送服务给本机的 client id，未收到时为空 */
	public String getDeviceToken() {
		return userSettings.getString("deviceToken", "");
	}

	public void setDeviceToken(String deviceToken) {
		userSettings.edit().putString("deviceToken", deviceToken).commit();
	}

	/**
	 * 黑名单：本地屏蔽了的用户（Realm 中 friendState 为 Blocked）的 uid，以逗号分隔
	 */
	public String getBlacklist() {
		// The Realm is opened on the calling thread and closed only after the loop, so the string
		// is complete before it closes.
		Realm realm = Realm.getDefaultInstance();
		StringBuilder uids = new StringBuilder();
		for (User user : realm.where(User.class).equalTo("friendState", User.UserFriendState.Blocked.rawValue()).findAll()) {
			// Each uid is followed by a comma, so users 12 and 34 give "12,34," and no blocked
			// users give "".
			uids.append(user.realmGet$userID()).append(",");
		}
		realm.close();
		return uids.toString();
	}

	/**
	 * Reads the signed-in user and token anew into the application (MfApplication.userId/token).
	 */
	public void refresh() {
		// Nothing is cached in this class, so the getters read the preferences on every call.
		MfApplication.getInstance().updateLoginUser();
	}

	/** 新消息提示音：1 开，0 关；默认开 */
	public int getSoundSwitch() {
		return userSettings.getInt("soundSwitch", 1);
	}

	public void setSoundSwitch(int value) {
		userSettings.edit().putInt("soundSwitch", value).commit();
	}

	/** 新消息振动：1 开，0 关；默认开 */
	public int getVibrateSwitch() {
		return userSettings.getInt("vibrateSwitch", 1);
	}

	public void setVibrateSwitch(int value) {
		userSettings.edit().putInt("vibrateSwitch", value).commit();
	}
}
