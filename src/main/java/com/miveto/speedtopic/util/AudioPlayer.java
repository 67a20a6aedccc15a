package com.miveto.speedtopic.util;

import android.media.MediaPlayer;

/**
 * 播放一段声音（文件路径或 url）：准备好即开始播放
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer;

	private AudioPlayerListener listener;

	public void setListener(AudioPlayerListener listener) {
		this.listener = listener;
	}

	public void play(String path) {
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		listener.prepared();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.complete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		listener.error();
		return true;
	}
}
