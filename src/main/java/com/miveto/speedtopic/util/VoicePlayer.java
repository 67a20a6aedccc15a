/*
 * Wraps an AudioPlayer created along with the object; stop and release pass straight through to
 * it.
 */
package com.miveto.speedtopic.util;

import android.content.Context;

/**
 * 聊天里的语音播放器：文件在 baseUrl 下
 */
public class VoicePlayer {

	private final AudioPlayer player = new AudioPlayer();

	public VoicePlayer(Context context, String baseUrl) {
	}

	public void stop() {
		player.stop();
	}

	public void release() {
		player.release();
	}
}
