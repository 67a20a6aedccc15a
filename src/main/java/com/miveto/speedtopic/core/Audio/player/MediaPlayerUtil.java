/*
 * Returns an audio file's length in seconds. It prepares a throwaway MediaPlayer on the path
 * synchronously, reads the duration and releases the player. An IOException from setting the
 * source or preparing gives 0.
 */
package com.miveto.speedtopic.core.Audio.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtil {

    public static double getDuration( String filePath ) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        double duration = 0;
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared( MediaPlayer mp ) {
                }
            });
            duration = mediaPlayer.getDuration();
            mediaPlayer.stop();
            mediaPlayer.release();
            // getDuration reports milliseconds, so 2500 becomes 2.5 seconds here.
            duration /= 1000;
        } catch ( IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
        return duration;
    }

}
