/*
 * Parses the reply envelope into code, msg and data, and returns null when the text is not a JSON
 * object.
 */
package com.miveto.speedtopic.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of every GN reply: {"code": 0, "msg": "...", "data": ...}. code 0 is success.
 */
public class BaseJson {

	private int code;
	private String msg;
	private String data;

	public static BaseJson parse(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			BaseJson json = new BaseJson();
			// A missing code reads as -1, so such a reply never counts as success.
			json.code = jsonObject.optInt("code", -1);
			json.msg = jsonObject.optString("msg", "");
			// optString turns a nested object or array into its JSON text, which callers parse
			// again.
			json.data = jsonObject.optString("data", "");
			return json;
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
