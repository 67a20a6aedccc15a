/*
 * Handles an alarm broadcast by reading the API URL from the session. When both the stored uid and
 * token are present, it also reads the uid as the numeric user id; otherwise it logs and returns.
 */
package com.miveto.speedtopic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.util.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private String apiUrl;
    private SessionManager session;
    private int userId;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "有闹钟");
        this.context = context;
        session = SessionManager.getInstance(context);
        apiUrl = session.getApiUrl();

        // An empty uid or an empty token both count as signed out. Integer.parseInt throws
        // NumberFormatException if the stored uid is not a decimal integer.
        if (StringUtils.isEmpty(session.getUid()) || StringUtils.isEmpty(session.getToken())) {
            Logger.log(TAG, "无uid及token");
            return;
        } else {
            userId = Integer.parseInt(session.getUid());
        }

    }
}
