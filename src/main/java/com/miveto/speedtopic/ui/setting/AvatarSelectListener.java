/*
 * Routes a pick in the avatar chooser dialog to the activity's camera or gallery launcher.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.DialogInterface;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 头像来源按序号选择：0 拍照，1 相册
 */
class AvatarSelectListener implements ImageChooserDialog.ImageChooserListener {

	private final UserInfoActivity activity;

	AvatarSelectListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void didSelectIndex(DialogInterface dialog, int index) {
		// Only index 0 means camera; any other index, including an unexpected one, falls through
		// to the gallery.
		if (index == 0) {
			activity.openCamera();
		} else {
			activity.openGallery();
		}
	}
}
