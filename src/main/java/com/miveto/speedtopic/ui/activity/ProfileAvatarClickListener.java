/*
 * Opens TouchGalleryActivity on a one-image list holding the profile's big avatar.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * 点头像：全屏看大图
 */
class ProfileAvatarClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileAvatarClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Until the profile info has loaded there is no avatar URL, so the click is ignored.
		if (activity.userInfo == null) {
			return;
		}
		ArrayList<String> urls = new ArrayList<String>();
		// The full URL is the activity's avatarHost joined directly to the bigAvatar path.
		urls.add(activity.avatarHost + activity.userInfo.bigAvatar);
		Intent intent = new Intent(activity, TouchGalleryActivity.class);
		intent.putExtra("key_type", 2);
		intent.putStringArrayListExtra("key_itemList", urls);
		// Index 0, the only item in the list.
		intent.putExtra("key_position", 0);
		activity.startActivity(intent);
	}
}
