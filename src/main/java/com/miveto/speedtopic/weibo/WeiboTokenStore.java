/*
 * Persists a Weibo authorization in the private "weibo_token" preferences: write keeps the access
 * token and turns expires_in seconds into an absolute expiry in milliseconds, and read builds a b
 * from those two stored values.
 */
package com.miveto.speedtopic.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.a.b;

/**
 * 保存的微博授权（token 与过期时间）
 */
public class WeiboTokenStore {

	public static b read(Context context) {
		SharedPreferences sp = context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
		// Before any write, the defaults give an empty token and an expiry of 0.
		return new b(sp.getString("token", ""), sp.getLong("expires_time", 0));
	}

	/** 授权结果里的 access_token 和 expires_in（秒） */
	public static void write(Context context, Bundle values) {
		// Example: expires_in "3600" written at time T stores T + 3,600,000; a missing value
		// stores the current time.
		long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE).edit()
				.putString("token", values.getString("access_token", ""))
				.putLong("expires_time", System.currentTimeMillis() + expiresIn * 1000).commit();
	}
}
