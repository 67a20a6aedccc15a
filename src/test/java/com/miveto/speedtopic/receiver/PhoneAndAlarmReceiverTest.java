/*
 * Checks the phone and alarm receivers through what they log under their tags, read back with
 * ShadowLog. Outgoing-call broadcasts and call-state changes set on the TelephonyManager shadow
 * are followed by Screens.idle, so their handling has run before the logs are read. The alarm test
 * starts from a new user and compares the receiver's whole log.
 */
package com.miveto.speedtopic.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.miveto.speedtopic.Screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndAlarmReceiverTest {

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	@Test
	public void anOutgoingCallAndTheCallStatesAreSeen() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		Screens.idle(0);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		Screens.idle(0);
		List<String> seen = logs("PhoneReceiver");
		// The dialled number is the second log entry. The last three entries are the logs for
		// off-hook, idle and ringing, with the ringing one carrying its number.
		assertEquals("phoneNumber：10086", seen.get(1));
		assertEquals("[接通, 挂断, 响铃：10010]", seen.subList(seen.size() - 3, seen.size()).toString());
	}

	@Test
	public void aCallStateIsSeenOnceHoweverManyPhoneBroadcastsCame() {
		Application app = RuntimeEnvironment.getApplication();
		// the system hands each broadcast to a new receiver
		new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		// Two receivers that each saw an outgoing call must not both react to the single off-hook
		// change, so exactly one matching log entry is expected.
		new PhoneReceiver().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10010"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Screens.idle(0);
		assertEquals(1, Collections.frequency(logs("PhoneReceiver"), "接通"));
	}

	@Test
	public void anAlarmReachesTheAlarmReceiver() {
		Screens.newUser();
		Application app = RuntimeEnvironment.getApplication();
		// An explicit intent naming AlarmReceiver reaches it without any action filter.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		Screens.idle(0);
		assertEquals("[有闹钟, 无uid及token]", logs("AlarmReceiver").toString());
	}
}
