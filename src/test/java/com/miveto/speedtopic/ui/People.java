package com.miveto.speedtopic.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.AppHelper;
import com.miveto.speedtopic.models.LoginUser;
import com.miveto.speedtopic.realms.UserHelper;


import io.realm.Realm;

import org.json.JSONObject;

/**
 * Users for the people tests: registered on the stand-in server, signed in as the login screens do,
 * and acting on the server as other users would from their own phones.
 */
final class People {

	private People() {
	}

	/** Registers a user with these profile fields; returns the register reply (token and user). */
	static JSONObject registered(String fields) throws Exception {
		return Screens.registered("mobile=" + Screens.uniqueMobile() + "&area_code=86&password=secret1&" + fields);
	}

	/** Registers a user and signs it in as LoginActivity does; returns its register reply. */
	static JSONObject signedIn(String fields) throws Exception {
		JSONObject reply = registered(fields);
		JSONObject token = reply.getJSONObject("token");
		JSONObject user = reply.getJSONObject("user");
		AppHelper.saveTokenAndUserInfoOfLoginUser(new LoginUser(token.getString("token"), token.getString("uid"),
				user.getString("username"), user.getString("nickname"), user.getString("avatar"), user.getString("pusher_id")));
		return reply;
	}

	/** The main screen of the signed-in user once it booted: its own user is synced, the tabs are shown. */
	static MainActivity main() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		final String me = com.miveto.speedtopic.helpers.UserSharedPreferencesUtil.getInstance().getUserID();
		StandInServer.await(() -> {
			Realm realm = Realm.getDefaultInstance();
			boolean synced = UserHelper.userWithUserID(me, realm) != null;
			realm.close();
			return synced;
		});
		Screens.awaitSplash(main);
		return main;
	}

	/** A request to the server as the user of this register reply, e.g. ("POST", "/v1/user/likes", "user_id=1001"). */
	static String as(JSONObject reply, String method, String path, String form) throws Exception {
		return StandInServer.as(reply.getJSONObject("token").getString("token"), method, path, form);
	}

	/** The row of a list or grid showing this text, or -1. */
	static int rowShowing(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) return i;
		}
		return -1;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Taps the row showing this text. */
	static void tapRow(AdapterView<?> list, String text) {
		int row = rowShowing(list, text);
		if (row < 0) throw new AssertionError("no row shows " + text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
		Screens.idle(0);
	}
}
