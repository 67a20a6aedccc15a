/*
 * Holds one process-wide player object behind a synchronized getInstance, with a MediaPlayer that
 * playUrl creates on demand and stop releases and discards. playUrl resets the player and prepares
 * it asynchronously. onPrepared then starts playback and notifies the single OnPlayListener, and
 * onCompletion marks the state complete. play and pause act on the current MediaPlayer directly,
 * so they need a prior playUrl with no stop in between. Setting a listener replaces any earlier
 * one.
 */
package com.miveto.speedtopic.core.Audio.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 单例模式，全局唯一播放音乐对象
 */
public class PlayerMeter implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener {

    /**
     * 播放结束
     */
    public static final int STATE_COMPLETE = 0;
    /**
     * 正在播放
     */
    public static final int STATE_PLAYING = 1;
    /**
     * 暂停播放
     */
    public static final int STATE_PAUSE = 2;

    private static PlayerMeter mInstance;
    private MediaPlayer mediaPlayer;
    private OnPlayListener listener;

    /**
     * Only mirrors the calls made through this class. It is not read back from the MediaPlayer.
     */
    private int playState = STATE_COMPLETE;

    private PlayerMeter() {
    }

    public static synchronized PlayerMeter getInstance() {
        if ( mInstance == null ) {
            mInstance = new PlayerMeter();
        }
        return mInstance;
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public void play() {
        mediaPlayer.start();
        if ( listener != null ) {
            listener.onStart();
        }
        playState = STATE_PLAYING;
    }

    public void playUrl(String url) {
        try {
            if ( mediaPlayer == null ) {
                initMediaPlayer();
            }
            mediaPlayer.reset();// 重置为初始状态
            mediaPlayer.setDataSource(url);// 设置数据源
            mediaPlayer.prepareAsync();// 准备播放
            // Set before preparation finishes, so getPlayState already reports playing while the
            // source is still loading.
            playState = STATE_PLAYING;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
        playState = STATE_PAUSE;
    }

    public void stop() {
        if ( mediaPlayer != null ) {
            mediaPlayer.stop();
            mediaPlayer.release();// 释放播放器资源
            // A released MediaPlayer can't be used again, so clearing the field makes the next
            // playUrl build a new one.
            mediaPlayer = null;
        }
        playState = STATE_COMPLETE;
    }

    @Override
    public void onCompletion( MediaPlayer mp ) {
        if ( listener != null ) {
            listener.onComplete();// 播放完成后调用的callBack
        }
        playState = STATE_COMPLETE;
    }

    @Override
    public void onPrepared( MediaPlayer player ) {
        player.start(); // 准备完成后开始播放
        if ( listener != null ) {
            listener.onStart();
        }
        playState = STATE_PLAYING;
    }

    public int getPlayState() {
        return playState;
    }

    public void setOnPlayListener( OnPlayListener listener ) {
        this.listener = listener;
    }

    public void removePlayListener() {
        listener = null;
    }

    // 播放回调接口
    public interface OnPlayListener {
        void onStart();
        void onComplete();
    }
}
