/*
 * Applies an avatar-upload reply. It takes the new path from the JSON payload, stores it in the
 * three avatar fields, saves the user info and loads the image into the avatar view.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.util.DisplayOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像上传的回复 {avatar: 新头像路径}：保存并显示新头像
 */
class AvatarUploadCallback extends com.a.a.e.a {

	private final UserInfoActivity activity;

	AvatarUploadCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// getString throws JSONException if the payload is not a JSON object or lacks
			// "avatar", so no user field is changed in that case.
			String avatar = new JSONObject(json.getData()).getString("avatar");
			// 用户只有一个头像，大图和高清图也用它
			activity.userInfo.avatar = avatar;
			activity.userInfo.bigAvatar = avatar;
			activity.userInfo.hdAvatar = avatar;
			AvatarUrls.saveUserInfo(activity.app, activity.userInfo);
			ImageLoader.getInstance().displayImage(activity.imageServerUrl + avatar, activity.avatarView, DisplayOptions.getDefault());
			Toast.makeText(activity, "头像已更新", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			// A bad payload is reported through onFailure with code -1, so the user sees the same
			// retry toast as a failed request.
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Toast.makeText(activity, "头像上传失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
