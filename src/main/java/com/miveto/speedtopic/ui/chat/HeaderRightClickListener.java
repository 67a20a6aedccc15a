/*
 * Opens the chat partner's profile using the activity's recvId as it is at click time.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.View;

import com.miveto.speedtopic.ui.activity.ProfileActivity;

/**
 * 资料：打开对方的主页
 */
class HeaderRightClickListener implements View.OnClickListener {

	private final ChatBaseActivity activity;

	HeaderRightClickListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(ProfileActivity.createIntent(activity, activity.recvId));
	}
}
