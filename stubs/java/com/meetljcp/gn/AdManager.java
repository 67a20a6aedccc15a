/*
 * Stand-in for the obfuscated ad SDK (com.meetljcp.gn): its setup. The ad service is not rebuilt,
 * so setting it up shows no ads.
 */
package com.meetljcp.gn;

import android.content.Context;

public class AdManager {

	public static final int DEFAULT_MODE = 0;

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public void init(Context context, String appId, String appSecret) {
	}

	public void configure(Context context, int mode) {
	}
}
