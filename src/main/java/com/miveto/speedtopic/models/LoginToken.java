package com.miveto.speedtopic.models;

import org.json.JSONObject;

/**
 * Fields stay null until parse or a setter fills them.
 */
public class LoginToken {

	private String uid;
	private String token;
	private Long expires_time;
	private String refresh_token;

	public static LoginToken parse(final JSONObject jsonObject) {
	  if(null == jsonObject){
		return null;
	  }
	  final LoginToken loginToken = new LoginToken();
	  loginToken.uid = jsonObject.optString("uid", "");
	  loginToken.token =jsonObject.optString("token", "");
	  // A missing expires_time becomes 0, boxed into Long, so after parse getExpiresTime does not
	  // return null.
	  loginToken.expires_time = jsonObject.optLong("expires_time", 0);
	  loginToken.refresh_token = jsonObject.optString("refresh_token", "");
	  return loginToken;
	}

	public Long getExpiresTime() {
		return expires_time;
	}



	public String getRefreshToken() {
		return refresh_token;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public void setExpiresTime(Long expires_time) {
		this.expires_time = expires_time;
	}



	public void setRefreshToken(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
