/*
 * Applies a gender change reply. The code fixed at construction is written, displayed through
 * StringUtils.getGenderText and saved only when the request succeeds, so a failure leaves the old
 * gender in place.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.util.StringUtils;

/**
 * 修改性别的回复：成功则显示并保存新性别
 */
class GenderUpdateCallback extends com.a.a.e.a {

	private final UserInfoActivity activity;
	private final int gender;

	GenderUpdateCallback(UserInfoActivity activity, int gender) {
		this.activity = activity;
		this.gender = gender;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.loadingDialog.dismiss();
		activity.userInfo.gender = gender;
		activity.genderView.setText(StringUtils.getGenderText(gender));
		// Saving comes after the field update so the stored user info carries the new gender.
		AvatarUrls.saveUserInfo(activity.app, activity.userInfo);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "修改失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
