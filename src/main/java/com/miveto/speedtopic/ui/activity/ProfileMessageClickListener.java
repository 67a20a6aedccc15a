/*
 * Starts a chat with the profile's user through DisplayOptions.startChat, passing the uid,
 * nickname and avatar.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

import com.miveto.speedtopic.util.DisplayOptions;

/**
 * 发消息：和这个用户聊天
 */
class ProfileMessageClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileMessageClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Before the profile loads, userInfo is null and the click does nothing.
		if (activity.userInfo != null) {
			DisplayOptions.startChat(activity, activity.userInfo.uid, activity.userInfo.nickname, activity.userInfo.avatar);
		}
	}
}
