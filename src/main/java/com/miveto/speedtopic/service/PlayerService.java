/*
 * Plays voice files through one AudioPlayer owned by the service, which is created in onCreate
 * with a PlayerStateListener attached. Start commands carry play or stop actions, and the player
 * is stopped when the service is destroyed.
 */
package com.miveto.speedtopic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.miveto.speedtopic.util.AudioPlayer;
import com.miveto.speedtopic.util.AudioPlayerListener;

public class PlayerService extends Service {

    private AudioPlayer player;
    AudioPlayerListener playerListener = new PlayerStateListener(this);

    public PlayerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new AudioPlayer();
        player.setListener(playerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests that arrive with a null intent are ignored.
        if (intent != null) {
            String action = intent.getAction();
            // The file name to play comes from the key_voice extra.
            if ("playservice.action.play".equals(action)) {
                String filename = intent.getStringExtra("key_voice");
                player.play(filename);
            }

            // This is checked separately from the play action, so only an intent whose action
            // matches exactly causes a stop.
            if ("playservice.action.stop".equals(action)) {
                player.stop();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
