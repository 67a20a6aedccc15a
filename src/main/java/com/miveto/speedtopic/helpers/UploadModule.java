/*
 * Holds four public string constants, message, photo, feed and voicelove, for callers to pass as
 * module names.
 */
package com.miveto.speedtopic.helpers;

public class UploadModule {
	
	public static final String MODULE_MESSAGE = "message";
	public static final String MODULE_PHOTO = "photo";
	public static final String MODULE_FEED = "feed";
	public static final String MODULE_VOICELOVE = "voicelove";
}
