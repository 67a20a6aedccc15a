package com.miveto.speedtopic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The application's main-thread handler. Message 10 (from receiver.InstallReceiver) is an added
 * package: it is reported as a finished ad task. The receiver knows only the package name; the ad
 * type and id are the message's arguments, 0 unless its sender sets them.
 */
public class MainHandler extends Handler {

	public static final int MSG_PACKAGE_ADDED = 10;

	private final MfApplication application;

	MainHandler(MfApplication application) {
		super(Looper.getMainLooper());
		this.application = application;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_PACKAGE_ADDED) {
			application.submitTaskDone(msg.arg1, msg.arg2, (String) msg.obj, 0);
		}
	}
}
