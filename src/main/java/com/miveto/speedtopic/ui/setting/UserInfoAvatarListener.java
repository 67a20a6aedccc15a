/*
 * Adapts the chooser's two callbacks to the activity: takePhoto opens the camera and
 * selectImageFile opens the gallery.
 */
package com.miveto.speedtopic.ui.setting;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 头像来源的选择：拍照或从相册选取
 */
class UserInfoAvatarListener implements ImageChooserDialog.ImageChooserDialogClick {

	private final UserInfoActivity activity;

	UserInfoAvatarListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void takePhoto() {
		activity.openCamera();
	}

	@Override
	public void selectImageFile() {
		activity.openGallery();
	}
}
