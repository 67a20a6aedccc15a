/*
 * Confirm-button listener that holds the chosen action code and hands it to
 * ProfileActivity.reportUser; the button index is ignored.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.DialogInterface;

/**
 * 确认后举报（0~2）或拉黑（3）
 */
class ProfileBlockConfirmListener implements DialogInterface.OnClickListener {

	private final ProfileActivity activity;
	private final int code;

	ProfileBlockConfirmListener(ProfileActivity activity, int code) {
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.reportUser(code);
	}
}
