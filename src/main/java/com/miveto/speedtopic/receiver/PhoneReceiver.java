package com.miveto.speedtopic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.miveto.speedtopic.util.Logger;

public class PhoneReceiver extends BroadcastReceiver {
    private String phoneNumber;
    final String TAG = PhoneReceiver.class.getSimpleName();
    // One listener for all receiver instances: each broadcast gets a fresh receiver, and listening
    // again with the same listener does not add another.
    static PhoneStateListener stateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "action：" + intent.getAction());
        // 如果是拨打电话
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // The number is captured only for outgoing-call broadcasts. Other actions leave the
            // previous value.
            phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Logger.log(TAG, "phoneNumber：" + phoneNumber);
        }
        // 获取电话服务
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 设置一个监听器
        if (stateListener == null) {
            stateListener = new CallStateListener(this);
        }
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
