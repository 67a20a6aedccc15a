/*
 * Serializable record of a channel work attached to a chat message. PendingMessage copies its
 * three fields into the message body under channel_show.
 */
package com.miveto.speedtopic.ui.chat;

import java.io.Serializable;

/**
 * 聊天时附带的频道作品：标题、媒体类型（3 语音）和图片
 */
public class ChannelShowInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public int mediaType;
	public String imagePath;
}
