/*
 * Forwards the package name from package-added broadcasts to the application's main handler as a
 * MSG_PACKAGE_ADDED message. Restart broadcasts are only logged.
 */
package com.miveto.speedtopic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.miveto.speedtopic.MainHandler;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.util.Logger;

public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = InstallReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // For a data URI such as package:com.example.app, the scheme-specific part is the bare
        // package name com.example.app.
        String packageName = uri.getSchemeSpecificPart();
        Logger.log(TAG, "packageName=>" + packageName);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Logger.log(TAG, "有应用被添加");
            // While the application has not set its static handler, the event is logged and then
            // dropped.
            if (MfApplication.mainHandler != null) {
                Logger.log(TAG, "现在发送到application");
                Message msg = MfApplication.mainHandler.obtainMessage();
                msg.what = MainHandler.MSG_PACKAGE_ADDED;
                msg.obj = packageName;
                msg.sendToTarget();
            }
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {
            Logger.log(TAG, "有应用被启动");
        }
    }
}
