/*
 * Opens the author's profile when the nickname is tapped, the same screen the avatar opens,
 * passing the topic uid as text.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

import com.miveto.speedtopic.ui.activitys.ProfileActivity;

/**
 * 昵称：打开作者的资料
 */
class NicknameClickListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	NicknameClickListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(ProfileActivity.createIntent(activity, activity.topic.uid + ""));
	}
}
