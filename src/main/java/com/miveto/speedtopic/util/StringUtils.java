package com.miveto.speedtopic.util;

import com.miveto.speedtopic.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	public static boolean isEmpty(String str) {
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
}
