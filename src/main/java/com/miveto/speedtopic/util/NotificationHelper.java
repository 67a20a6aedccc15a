/*
 * Posts a notification for a pushed alert that opens NotificationControllerActivity on the notices
 * page, with sound and vibration taken from the session's switches.
 */
package com.miveto.speedtopic.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.realms.NotificationInfo;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.activity.NotificationControllerActivity;

/**
 * 推送来的提醒：通知栏显示 alert，count 为提醒的消息条数；点开进入应用
 */
public class NotificationHelper {

	public static void showNotification(Context context, String alert, int count) {
		// A fresh id for each call keeps every notification separate, and it also serves as the
		// PendingIntent request code, so each notification keeps its own intent.
		int notifyId = NotificationInfo.createUniqueNotifyId();
		Intent intent = new Intent(context, NotificationControllerActivity.class);
		intent.putExtra(MainActivity.KEY_TARGET_PAGE, MainActivity.TARGET_PAGE_NOTICES);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent that has the same request code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_notification)
				.setTicker(alert)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(alert)
				.setNumber(count)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.build();
		// The sound and vibration follow the switches of ui.setting.SetMsgNoticeActivity.
		SessionManager session = SessionManager.getInstance(context);
		// Lights are always on. With the sound switch at 1 and the vibrate switch at 0, defaults
		// becomes DEFAULT_LIGHTS | DEFAULT_SOUND.
		notification.defaults = Notification.DEFAULT_LIGHTS
				| (session.getSoundSwitch() == 1 ? Notification.DEFAULT_SOUND : 0)
				| (session.getVibrateSwitch() == 1 ? Notification.DEFAULT_VIBRATE : 0);
		NotificationUtils.showNotification(notifyId, notification);
	}
}
