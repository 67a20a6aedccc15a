/*
 * Stand-in for the obfuscated ad SDK (com.meetljcp.gn): the ad-offer screen. The ad service is
 * not rebuilt, so asking for offers shows nothing.
 */
package com.meetljcp.gn;

import android.content.Context;

public class a_2 {

	/** The kind of offers the caller asks for. */
	public static final int c = 1;

	private static final a_2 instance = new a_2();

	public static a_2 a() {
		return instance;
	}

	public void a(Context context, int kind) {
	}
}
