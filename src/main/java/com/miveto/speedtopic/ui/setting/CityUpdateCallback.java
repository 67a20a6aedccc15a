/*
 * Applies a city change reply. Only on success is the city string given at construction written to
 * user info, shown and saved. A failure just dismisses the loading dialog and shows a retry toast.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.models.BaseJson;

/**
 * 修改城市的回复：成功则显示并保存新城市（"省份 城市"）
 */
class CityUpdateCallback extends com.a.a.e.a {

	private final UserInfoActivity activity;
	private final String city;

	CityUpdateCallback(UserInfoActivity activity, String city) {
		this.activity = activity;
		this.city = city;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.loadingDialog.dismiss();
		activity.userInfo.city = city;
		activity.cityView.setText(city);
		AvatarUrls.saveUserInfo(activity.app, activity.userInfo);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "修改失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
