package com.miveto.speedtopic.util;

/**
 * 聊天里的语音：服务器给的文件名接在 baseUrl 后播放
 */
public class VoicePlayer {

	private final String baseUrl;
	private final AudioPlayer player = new AudioPlayer();

	public VoicePlayer(android.content.Context context, String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void play(String audio) {
		player.play(baseUrl + audio);
	}

	public void stop() {
		player.stop();
	}

	public void release() {
		player.release();
	}
}
