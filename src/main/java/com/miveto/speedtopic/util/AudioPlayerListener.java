package com.miveto.speedtopic.util;

/**
 * AudioPlayer 的回调：准备好、出错、播完
 */
public interface AudioPlayerListener {

	void prepared();

	void error();

	void complete();
}
