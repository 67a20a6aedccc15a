/*
 * Serializable record of a goodnight attachment; PendingMessage writes its title under goodnight.
 */
package com.miveto.speedtopic.ui.chat;

import java.io.Serializable;

/**
 * 聊天时附带的晚安：标题
 */
public class GoodnightInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
}
