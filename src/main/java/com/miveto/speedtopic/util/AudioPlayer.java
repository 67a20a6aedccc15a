/*
 * Holds one MediaPlayer at a time. prepare releases the previous player, then builds a new one and
 * prepares it asynchronously, with this object as its prepared, error and completion listener.
 * Each of these events is forwarded to the AudioPlayerListener. play sets a flag so that
 * onPrepared starts playback itself.
 */
package com.miveto.speedtopic.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放一段语音（网址或文件）：prepare 异步准备，准备好后回调 prepared，由调用者 playResource 开始播放
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	private MediaPlayer player;
	private AudioPlayerListener listener;
	private boolean playOnPrepared;

	public void setListener(AudioPlayerListener listener) {
		this.listener = listener;
	}

	public void prepare(String source) {
		release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			// A failure in setDataSource or prepareAsync takes the same error path, so the
			// listener gets error() instead of an exception.
			onError(player, 0, 0);
		}
	}

	/** 准备好就播放 */
	public void play(String source) {
		playOnPrepared = true;
		prepare(source);
	}

	public void playResource() {
		if (player != null) {
			player.start();
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void stop() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (playOnPrepared) {
			playOnPrepared = false;
			playResource();
		}
		if (listener != null) {
			listener.prepared();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		playOnPrepared = false;
		if (listener != null) {
			listener.error();
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.complete();
		}
	}
}
