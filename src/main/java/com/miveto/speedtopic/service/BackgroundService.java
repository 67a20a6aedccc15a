/*
 * A Service with no binding that starts a BackgroundWorker on each start command. It also reads
 * the API URL from the session when it is created.
 */
package com.miveto.speedtopic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miveto.speedtopic.util.SessionManager;

public class BackgroundService extends Service {
    static final String TAG = BackgroundService.class.getSimpleName();

    SessionManager session;
    boolean running = false;
    private BackgroundWorker worker;
    String apiUrl;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionManager.getInstance(this);
        apiUrl = session.getApiUrl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request builds and starts a new worker and replaces the reference to the
        // previous one.
        worker = new BackgroundWorker(this);
        worker.start();
        return super.onStartCommand(intent, flags, startId);
    }

}
