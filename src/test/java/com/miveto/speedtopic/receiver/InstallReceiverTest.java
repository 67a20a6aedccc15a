/*
 * Checks the receiver of package-added broadcasts. An added package is reported to StandInServer
 * as a task carrying its package name, and nothing is reported while MfApplication.mainHandler is
 * null. Package names get System.nanoTime() appended, so tasks left on the shared server by
 * earlier tests do not match.
 */
package com.miveto.speedtopic.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
	}

	private static JSONArray tasksFor(String packageName) throws Exception {
		JSONArray tasks = new JSONObject(StandInServer.get("/_store")).getJSONArray("tasks");
		JSONArray found = new JSONArray();
		for (int i = 0; i < tasks.length(); i++) {
			// Tasks match on ad_package_name; a task without that key reads as an empty string and
			// never matches.
			if (packageName.equals(tasks.getJSONObject(i).optString("ad_package_name"))) found.put(tasks.get(i));
		}
		return found;
	}

	/**
	 * Delivers the broadcast to the receivers the manifest registers for it. (Robolectric does not
	 * read a manifest filter's data scheme, so sendBroadcast would not match the filter.)
	 */
	private static void packageAdded(String packageName) {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		int delivered = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(intent.getAction())) {
				wrapper.broadcastReceiver.onReceive(application, intent);
				delivered++;
			}
		}
		// Exactly one registered receiver must handle the action, so a missing or duplicate
		// registration fails here.
		assertEquals(1, delivered);
	}

	@Test
	public void anAddedPackageIsReportedAsADoneTask() throws Exception {
		final String name = "com.example.game" + System.nanoTime();
		packageAdded(name);
		StandInServer.await(() -> tasksFor(name).length() == 1);
	}

	@Test
	public void anAddedPackageIsDroppedWithoutAHandler() throws Exception {
		Handler handler = MfApplication.mainHandler;
		// The handler is nulled for this test and restored in finally, so later tests see the
		// original.
		MfApplication.mainHandler = null;
		try {
			String name = "com.example.dropped" + System.nanoTime();
			packageAdded(name);
			// Idling, waiting half a second for background work and idling again gives a report
			// every chance to arrive before the test asserts that none did.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, tasksFor(name).length());
		} finally {
			MfApplication.mainHandler = handler;
		}
	}
}
