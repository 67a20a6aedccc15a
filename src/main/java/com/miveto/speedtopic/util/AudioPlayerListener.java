/*
 * Callbacks through which AudioPlayer reports its MediaPlayer's events.
 */
package com.miveto.speedtopic.util;

/**
 * 播放器的状态：准备好、出错、播完（在主线程回调）
 */
public interface AudioPlayerListener {

	void prepared();

	void error();

	void complete();
}
