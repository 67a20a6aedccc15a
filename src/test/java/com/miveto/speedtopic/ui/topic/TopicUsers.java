/*
 * Test helper that builds users and content for the topic screens' tests. registered makes a user
 * on StandInServer and keeps the uid and token from its response along with the mobile, which
 * signIn needs; signIn therefore only works on a user from registered. post and gn send requests
 * over HTTP with that token. store reads the server's whole state. pull drives a pull-to-refresh
 * list with synthetic touch events.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users and posts for the topic screens' tests: a user registered on the stand-in server (and signed in
 * the app's way), posts made by the app's TP feed route, and pulls on a pull-to-refresh list.
 */
final class TopicUsers {

	final String uid;
	final String token;

	/**
	 * Expects the response to hold a token object with both uid and token.
	 */
	private TopicUsers(JSONObject login) throws Exception {
		uid = login.getJSONObject("token").getString("uid");
		token = login.getJSONObject("token").getString("token");
	}

	static TopicUsers registered(String nickname) throws Exception {
		String mobile = Screens.uniqueMobile();
		// The password matches the one signIn types, and the nickname is URL-encoded for the form.
		TopicUsers user = new TopicUsers(Screens.registered("mobile=" + mobile + "&area_code=86&password=secret1&nickname="
				+ URLEncoder.encode(nickname, "UTF-8")));
		user.mobile = mobile;
		return user;
	}

	private String mobile;

	/** Signs this user in through the login screen. */
	TopicUsers signIn() throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_account)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Screens.awaitStarted(login, MainActivity.class);
		return this;
	}

	/** A post of this user, made the TP way; pics are names of uploaded pictures. Returns its id. */
	int post(String content, String topicId, String... pics) throws Exception {
		JSONArray attachments = new JSONArray();
		// Each picture is uploaded first, and the returned ids are collected into the feed's
		// attachments.
		for (String pic : pics) {
			String boundary = "----topic";
			HttpURLConnection upload = tp("/v1/attachments", "multipart/form-data; boundary=" + boundary);
			// A hand-built multipart body with the fixed boundary: an attachable_type part of
			// "feed" and a file part named after pic, whose content is the four bytes "jpeg".
			upload.getOutputStream().write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"attachable_type\"\r\n\r\nfeed\r\n--"
					+ boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + pic
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\njpeg\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			attachments.put(new JSONObject().put("id", read(upload).getString("id")));
		}
		HttpURLConnection create = tp("/v1/feeds", "application/x-www-form-urlencoded");
		// kind is image when at least one picture is given and text otherwise; attachments is
		// always sent, as [] when empty.
		create.getOutputStream().write(("kind=" + (pics.length > 0 ? "image" : "text") + "&topic_id=" + topicId + "&body="
				+ URLEncoder.encode(content, "UTF-8") + "&attachments=" + URLEncoder.encode(attachments.toString(), "UTF-8")).getBytes("UTF-8"));
		return read(create).getInt("id");
	}

	private HttpURLConnection tp(String path, String type) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + StandInServer.PORT + path).openConnection();
		// Writing to the output stream then turns the request into a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", "Token " + token);
		connection.setRequestProperty("Content-Type", type);
		return connection;
	}

	private static JSONObject read(HttpURLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body a single token; an empty body makes next()
			// throw NoSuchElementException.
			return new JSONObject(scanner.useDelimiter("\\A").next());
		}
	}

	/** A GN request of this user, e.g. comment_topic. */
	JSONObject gn(String endpoint, String form) throws Exception {
		// uid and token are put in front of the caller's form, which must already be URL-encoded.
		return new JSONObject(StandInServer.post("/api/" + endpoint, "uid=" + uid + "&token=" + token + "&" + form));
	}

	static JSONObject store() throws Exception {
		return new JSONObject(StandInServer.get("/_store"));
	}

	/** Pulls the list down at its start (up == false) or up at its end, far enough to refresh. */
	static void pull(PullToRefreshListView list, boolean up) {
		ListView listView = list.getRefreshableView();
		// Selects the last row for an upward pull and the first row for a downward one, so the
		// list sits at the right end; the idle lets the selection settle.
		if (up) listView.setSelection(listView.getCount() - 1);
		else listView.setSelection(0);
		Screens.idle(100);
		float y = list.getHeight() / 2f;
		// Starts at mid-height and moves 30 then 200 pixels: upward for up, downward otherwise.
		float[] path = up ? new float[] { y, y - 30, y - 200 } : new float[] { y, y + 30, y + 200 };
		// All four events share one down time, so the list treats them as a single gesture.
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, t, path[0]);
		touch(list, MotionEvent.ACTION_MOVE, t, path[1]);
		touch(list, MotionEvent.ACTION_MOVE, t, path[2]);
		touch(list, MotionEvent.ACTION_UP, t, path[2]);
		// Runs what the release posted, such as starting the refresh.
		Screens.idle(0);
	}

	private static void touch(PullToRefreshListView list, int action, long downTime, float y) {
		// x is the middle of the list's width and the meta state is 0.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, list.getWidth() / 2f, y, 0);
		list.dispatchTouchEvent(event);
		// The event is returned to the pool once dispatched.
		event.recycle();
	}
}
