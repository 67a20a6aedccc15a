/*
 * Stores the parsed UserInfo on ProfileActivity and binds it to the views; on failure, a toast
 * asks the user to retry.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.UserInfo;

/**
 * 用户资料的回复：显示出来
 */
class ProfileInfoCallback extends com.a.a.e.a {

	private final ProfileActivity activity;

	ProfileInfoCallback(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.userInfo = UserInfo.parse(json.getData());
		// A null parse result is stored as well, but bindUserInfo runs only for a non-null one.
		if (activity.userInfo != null) {
			activity.bindUserInfo();
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
