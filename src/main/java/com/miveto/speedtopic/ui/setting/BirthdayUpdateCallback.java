/*
 * Applies a birthday change reply. On success the pending timestamp becomes the user's birthday,
 * is shown formatted and is saved. On failure the old value stays and a retry toast appears.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.models.BaseJson;

import java.util.Date;

/**
 * 修改生日的回复：成功则显示并保存新生日（秒级时间戳）
 */
class BirthdayUpdateCallback extends com.a.a.e.a {

	private final UserInfoActivity activity;
	private final long timestamp;

	BirthdayUpdateCallback(UserInfoActivity activity, long timestamp) {
		this.activity = activity;
		this.timestamp = timestamp;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.loadingDialog.dismiss();
		activity.userInfo.birthday = timestamp;
		// timestamp is in seconds, so it is multiplied by 1000 for Date.
		activity.birthdayView.setText(activity.dateFormat.format(new Date(timestamp * 1000L)));
		AvatarUrls.saveUserInfo(activity.app, activity.userInfo);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "修改失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
