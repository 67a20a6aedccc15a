package com.miveto.speedtopic.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.miveto.speedtopic.R;

/**
 * The GN screens' view of the session: the server URLs, built on the one server setting, and the
 * signed-in user and token, read from the same preferences that helpers.UserSharedPreferencesUtil
 * keeps.
 */
public class SessionManager {

	private static SessionManager instance;

	private final Context context;

	private final SharedPreferences userSettings;

	private SessionManager(Context context) {
		this.context = context.getApplicationContext();
		userSettings = this.context.getSharedPreferences("SharedPreferences", Activity.MODE_PRIVATE);
	}

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	public String getApiUrl() {
		return context.getString(R.string.server_url) + "/api/";
	}

	public String getUid() {
		return userSettings.getString("userID", "");
	}

	public String getToken() {
		return userSettings.getString("v1AccessToken", "");
	}
}
