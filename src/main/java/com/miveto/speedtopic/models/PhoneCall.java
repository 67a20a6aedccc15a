/*
 * Parses a scheduled phone call: alarm hour and minute, period, message, number, call count and
 * end and expiry flags, plus the user taken from user_info.
 */
package com.miveto.speedtopic.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCall implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int uid;
	public int alarmHour;
	public int alarmMinute;
	public int period;
	public String content;
	public String mobile;
	public int callTimes;
	public int isEnd;
	public long time;
	public int isExpire;
	public SimpleUser user;
	
	/**
	 * Empty text returns null; malformed JSON prints the exception and also returns null.
	 */
	public static PhoneCall parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		PhoneCall phoneCall = null;
		try {
			phoneCall = parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phoneCall;
	}

	public static PhoneCall parse(JSONObject jsonObject) {
		if (null == jsonObject) {
			return null;
		}
		final PhoneCall phoneCall = new PhoneCall();
		phoneCall.id = jsonObject.optInt("id", -1);
		phoneCall.uid=jsonObject.optInt("uid", -1);
		// A missing alarm time reads as hour 0, minute 0, while id, uid and time use -1.
		phoneCall.alarmHour=jsonObject.optInt("alarm_hour", 0);
		phoneCall.alarmMinute=jsonObject.optInt("alarm_minute", 0);
		phoneCall.period=jsonObject.optInt("period", 0);
		phoneCall.content=jsonObject.optString("content", "");
		phoneCall.mobile=jsonObject.optString("mobile", "");
		phoneCall.callTimes=jsonObject.optInt("call_times", 0);
		phoneCall.isEnd=jsonObject.optInt("is_end", 0);
		phoneCall.time=jsonObject.optLong("time", -1);
		phoneCall.isExpire=jsonObject.optInt("is_expire", 0);
		// user stays null when user_info is absent or not an object.
		phoneCall.user=SimpleUser.parse(jsonObject.optJSONObject("user_info"));
		return phoneCall; 
	}
}
