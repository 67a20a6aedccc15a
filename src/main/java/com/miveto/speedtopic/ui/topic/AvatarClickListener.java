/*
 * Opens the profile of the shown topic's author when the avatar is clicked.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

import com.miveto.speedtopic.ui.activitys.ProfileActivity;

/**
 * 头像：打开作者的资料
 */
class AvatarClickListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	AvatarClickListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// createIntent gets the uid as text, built by appending an empty string to the number.
		activity.startActivity(ProfileActivity.createIntent(activity, activity.topic.uid + ""));
	}
}
