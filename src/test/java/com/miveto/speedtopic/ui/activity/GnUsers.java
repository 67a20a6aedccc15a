package com.miveto.speedtopic.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;
import com.miveto.speedtopic.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** Users of the goodnight screens' tests, signed in the app's way, and the gestures the tests use. */
public final class GnUsers {

	private GnUsers() {
	}

	/** Registers a user (mobile, password secret1) with these fields and signs it in; returns its uid. */
	public static String signedIn(String fields) throws Exception {
		// A new mobile per call, so each registration makes a new user.
		String mobile = Screens.uniqueMobile();
		String uid = Screens.registered("mobile=" + mobile + "&area_code=86&password=secret1&" + fields)
				.getJSONObject("token").getString("uid");
		signIn(mobile);
		return uid;
	}

	public static void signIn(String mobile) throws Exception {
		// Starts from no signed-in user before the login screen is opened.
		Screens.newUser();
		LoginActivity login = Screens.start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.edt_account)).setText(mobile);
		((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Screens.awaitStarted(login, MainActivity.class);
	}

	public static String mobileOf(String uid) throws Exception {
		return user(uid).getString("mobile");
	}

	public static JSONObject user(String uid) throws Exception {
		// The store gives uids in order from 1001, so a uid maps to its index in users; for
		// example uid "1003" is entry 2.
		return store().getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 1001);
	}

	public static JSONObject store() throws Exception {
		return new JSONObject(StandInServer.get("/_store"));
	}

	public static JSONArray storeList(String name) throws Exception {
		return store().getJSONArray(name);
	}

	public static void touch(View view, int action) {
		// One event at point (10, 10) inside the view, with the same down and event time.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Pulls the list down from its start, or up from its end, far enough to refresh. */
	public static void pull(PullToRefreshListView list, boolean up) {
		ListView listView = list.getRefreshableView();
		// Scrolls to the last or first row, since a pull only refreshes from that edge of the
		// list.
		listView.setSelection(up ? listView.getCount() - 1 : 0);
		Screens.idle(100);
		float y = list.getHeight() / 2f;
		// Three y positions from the middle of the list: with a height of 800, y is 400 and an
		// upward pull moves through 400, 370 and 200.
		float[] path = up ? new float[] { y, y - 30, y - 200 } : new float[] { y, y + 30, y + 200 };
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), actions[i], list.getWidth() / 2f,
					path[Math.min(i, 2)], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		Screens.idle(0);
	}

	/** The screen the activity opened last, of the given type, started. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Activity next = Screens.follow(from);
		// Throws ClassCastException if the screen started is of another type.
		return type.cast(next);
	}

	public static Intent nextStarted(Activity from) {
		// Takes the next started intent from the queue, so each call returns a later one, or null
		// once none are left.
		return shadowOf(from).getNextStartedActivity();
	}
}
