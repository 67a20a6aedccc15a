package com.miveto.speedtopic.ui.topics;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.helpers.AppHelper;
import com.miveto.speedtopic.models.LoginUser;
import com.miveto.speedtopic.realms.Feed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users of the topics tests: registered on the stand-in server, signed in the app's way, and their
 * own requests to the server (what another user does meanwhile).
 */
final class Members {

	final String uid;
	final String token;
	final String nickname;

	private Members(JSONObject login, String nickname) throws Exception {
		uid = login.getJSONObject("token").getString("uid");
		token = login.getJSONObject("token").getString("token");
		this.nickname = nickname;
	}

	static Members registered(String nickname) throws Exception {
		return new Members(Screens.registered("mobile=" + Screens.uniqueMobile() + "&area_code=86&password=secret1&nickname=" + nickname), nickname);
	}

	/** Registered and signed in, as the login screen does it. */
	static Members signedIn(String nickname) throws Exception {
		Members member = registered(nickname);
		AppHelper.saveTokenAndUserInfoOfLoginUser(new LoginUser(member.token, member.uid, "u" + member.uid, nickname, "", "p" + member.uid));
		return member;
	}

	/** This user's request to the server; returns the reply. */
	JSONObject call(String method, String path, String form) throws Exception {
		return new JSONObject(StandInServer.as(token, method, path, form));
	}

	String post(String text) throws Exception {
		return call("POST", "/v1/feeds", "kind=text&body=" + java.net.URLEncoder.encode(text, "UTF-8")).getString("id");
	}

	/** The server's record of a post. */
	static JSONObject storedFeed(String id) throws Exception {
		JSONArray feeds = new JSONObject(StandInServer.get("/_store")).getJSONArray("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			if (feeds.getJSONObject(i).getString("id").equals(id)) return feeds.getJSONObject(i);
		}
		return null;
	}

	/** The texts of the feeds a list shows, top first. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Feed) texts.add(((Feed) adapter.getItem(i)).realmGet$body());
		}
		return texts;
	}
}
