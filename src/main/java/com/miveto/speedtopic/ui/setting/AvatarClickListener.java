/*
 * Builds a new avatar chooser dialog on each click. The user's pick goes to the activity's
 * avatarListener field, so the camera-or-gallery handling lives there.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 点击头像：选择拍照或相册来更换头像
 */
class AvatarClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	AvatarClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new ImageChooserDialog(activity, "设置头像", activity.avatarListener).show();
	}
}
