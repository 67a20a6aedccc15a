/*
 * Logs each phone call state change under the owning PhoneReceiver's TAG. Only the ringing state
 * also logs the incoming number.
 */
package com.miveto.speedtopic.receiver;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.miveto.speedtopic.util.Logger;

/**
 * 电话状态的变化：响铃、接通、挂断
 */
class CallStateListener extends PhoneStateListener {
    private final PhoneReceiver receiver;

    CallStateListener(PhoneReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any state other than the three TelephonyManager constants falls through the switch and
        // logs nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.log(receiver.TAG, "响铃：" + incomingNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.log(receiver.TAG, "接通");
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.log(receiver.TAG, "挂断");
                break;
        }
    }
}
