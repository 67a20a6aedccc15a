/*
 * While the user is logged in, sends a heartbeat POST and schedules itself again after three
 * minutes through a Handler. Once the user is logged out, the next run sends nothing and the chain
 * stops.
 */
package com.miveto.speedtopic.helpers.serviceapis;

import android.os.Handler;
import android.os.Message;

import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

public class SystemAPI {

    public static void startHeartbeat() {
        if (UserSharedPreferencesUtil.getInstance().isLogined()) {
            ApiRequest.request(ApiRequest.Method.POST, "/v1/system/heartbeat", null,
                    null);
            new Handler() {
                public void handleMessage(Message msg) {
                    startHeartbeat();
                }
            }.sendEmptyMessageDelayed(0, 3 * 60 * 1000);
        }
    }

}
