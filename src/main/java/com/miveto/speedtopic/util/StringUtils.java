/*
 * String, formatting and small device helpers. Several just delegate to CommonUtil or AppUtil, and
 * getUuid stores its value in PreferenceHelper's file.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miveto.speedtopic.utils.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// A whitespace-only string counts as empty here, unlike CommonUtil.isEmpty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Splits on the separator taken literally; empty pieces are dropped.
	 */
	public static List<String> split(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (isEmpty(str)) {
			return list;
		}
		int start = 0;
		int index;
		// Example: splitting "a,,b," on "," gives ["a", "b"], because the empty piece between the
		// two commas and the one after the last comma are skipped.
		while ((index = str.indexOf(separator, start)) >= 0) {
			if (index > start) {
				list.add(str.substring(start, index));
			}
			start = index + separator.length();
		}
		if (start < str.length()) {
			list.add(str.substring(start));
		}
		return list;
	}

	/**
	 * 话题、评论的时间（秒）：今天只显示时分，昨天为"昨天 HH:mm"，其他为日期和时分
	 */
	public static String formatTime(android.content.Context context, long time) {
		return com.miveto.speedtopic.helpers.AppUtil.getChatTime(context, time);
	}

	/**
	 * 性别文字：1 男，2 女，其他（未设置）为空
	 */
	public static String getGenderText(int gender) {
		if (gender == 1) {
			return "男";
		} else if (gender == 2) {
			return "女";
		}
		return "";
	}

	/**
	 * 请求校验码：方法名的 MD5
	 */
	public static String makeCode(String method) {
		return CommonUtil.MD5(method);
	}

	/**
	 * 本机的标识：第一次取时生成，之后不变
	 */
	public static String getUuid(Context context) {
		PreferenceHelper preferences = PreferenceHelper.getInstance(context);
		String uuid = preferences.getString("device_uuid", "");
		// A blank stored value counts as missing, so a new UUID is generated and committed; later
		// calls return the stored one.
		if (isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			preferences.putString("device_uuid", uuid);
		}
		return uuid;
	}

	/** MD5 */
	public static String encode(String str) {
		return CommonUtil.MD5(str);
	}

	public static int getVersionCode(Context context) {
		return CommonUtil.getVersionCode(context);
	}

	/** 文件大小，不存在为 0 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 下载图片（在调用的线程里），失败为 null
	 */
	public static Bitmap loadBitmap(String url) {
		try {
			// This blocks the calling thread on the network. On the main thread Android throws
			// NetworkOnMainThreadException, which the catch turns into null.
			InputStream in = new URL(url).openStream();
			// A stream that is not an image decodes to null, and that null is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
