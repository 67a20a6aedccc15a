/*
 * Holds the credentials returned at sign-in: uid, access token, expiry and refresh token, read
 * from JSON by parse and exposed through getters and setters.
 */
package com.miveto.speedtopic.models;

import org.json.JSONObject;

public class LoginToken {

	private String uid;
	private String token;
	/**
	 * Boxed Long: null on an object made with new, 0 when parse finds no expires_time.
	 */
	private Long expiresTime;
	private String refreshToken;

	/**
	 * Returns null for null input; missing keys become "" or 0 instead of failing.
	 */
	public static LoginToken parse(final JSONObject jsonObject) {
	  if(null == jsonObject){
		return null;
	  }
	  final LoginToken loginToken = new LoginToken();
	  loginToken.uid = jsonObject.optString("uid", "");
	  loginToken.token =jsonObject.optString("token", "");
	  loginToken.expiresTime = jsonObject.optLong("expires_time", 0);
	  loginToken.refreshToken = jsonObject.optString("refresh_token", "");
	  return loginToken;
	}

	public Long getExpiresTime() {
		return expiresTime;
	}



	public String getRefreshToken() {
		return refreshToken;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setExpiresTime(Long expiresTime) {
		this.expiresTime = expiresTime;
	}



	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
