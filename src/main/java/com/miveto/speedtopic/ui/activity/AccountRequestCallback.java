/*
 * Parses the account reply. When the code is 0 and both the token and user objects are present, it
 * saves the login user, relaunches MainActivity and closes this screen. Every other outcome goes
 * to onFailure.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.helpers.AppHelper;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.LoginUser;
import com.miveto.speedtopic.ui.MainActivity;

import org.json.JSONObject;

/**
 * 本机登录（loading 为 true）和创建账号共用的回复 {token: {uid, token}, user}：成功就保存登录用户并进入主界面；
 * 本机还没有账号时留在这里创建，创建失败提示原因
 */
class AccountRequestCallback extends com.a.a.c.a.d<String> {

	private final CreateAccountActivity activity;

	AccountRequestCallback(CreateAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String result) {
		BaseJson json = BaseJson.parse(result);
		if (json == null || json.getCode() != 0) {
			// A null parse passes an empty message, which onFailure turns into the generic retry
			// text.
			onFailure(-1, json == null ? "" : json.getMsg());
			return;
		}
		try {
			JSONObject data = new JSONObject(json.getData());
			JSONObject token = data.getJSONObject("token");
			JSONObject user = data.getJSONObject("user");
			// token and uid are required, because getString throws and lands in the catch; the
			// user fields use optString, so missing ones become empty strings.
			AppHelper.saveTokenAndUserInfoOfLoginUser(new LoginUser(token.getString("token"), token.getString("uid"),
					user.optString("username"), user.optString("nickname"), user.optString("avatar"),
					user.optString("pusher_id")));
			MainActivity.restart(activity);
			activity.finish();
		} catch (Exception e) {
			onFailure(-1, "");
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		// While loading is true, failures stay silent.
		if (!activity.loading) {
			Toast.makeText(activity, errorMsg == null || errorMsg.isEmpty() ? "创建失败，请重试" : errorMsg,
					Toast.LENGTH_SHORT).show();
		}
	}
}
