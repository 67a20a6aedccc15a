package com.miveto.speedtopic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens in tests as a user would: taps on texts, the screen an activity
 * opens, the dialogs and toasts it shows.
 */
public final class Screens {

	private Screens() {
	}

	/** A new user: no one signed in, no tourist info (the app's stores are process-wide). */
	public static void newUser() {
		UserSharedPreferencesUtil.getInstance().clearAllData();
		TouristInfoKeeper.getInstance().clearAllData();
		MfApplication.getApplication().updateLoginUser();
		// the screens started so far are forgotten
		while (shadowOf(MfApplication.getApplication()).getNextStartedActivity() != null) ;
	}

	/** A user registered on the stand-in server; returns its login reply. */
	public static JSONObject registered(String fields) throws Exception {
		return new JSONObject(StandInServer.post("/v1/account/register", fields));
	}

	private static final java.util.concurrent.atomic.AtomicLong MOBILES = new java.util.concurrent.atomic.AtomicLong();

	public static String uniqueMobile() {
		return String.format("13%09d", (System.currentTimeMillis() * 100 + MOBILES.incrementAndGet()) % 1000000000L);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one opened last, as the system would. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		try {
			return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the activity opens a screen of the given type, and returns its intent. */
	public static Intent awaitStarted(final Activity from, final Class<? extends Activity> type) throws Exception {
		final Intent[] started = new Intent[1];
		StandInServer.await(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(type.getName())) started[0] = next;
			return started[0] != null;
		});
		return started[0];
	}

	public static void awaitToast(final String text) throws Exception {
		StandInServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the main screen's splash show for its moment and hear the boot service, until the screen has decided. */
	public static void awaitSplash(Activity main) throws Exception {
		idle(2000);
		StandInServer.await(() -> main.isFinishing() || main.findViewById(R.id.main_pager) != null);
		idle(1000);
	}

	/** Taps the view showing this text in the latest dialog. */
	public static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.getWindow().getDecorView(), text);
		idle(0);
	}

	/** Taps the visible view showing this text, or the view holding it. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null) throw new AssertionError("no view shows " + text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
		view.performClick();
		idle(0);
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
