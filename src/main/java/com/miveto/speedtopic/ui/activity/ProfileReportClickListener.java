/*
 * Opens a chooser dialog offering three report reasons and a block option, and hands the dialog
 * the profile screen's actionListener to receive the pick.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 举报：选理由或拉黑，交给 actionListener
 */
class ProfileReportClickListener implements View.OnClickListener {

	private final ProfileActivity activity;

	ProfileReportClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A new dialog is built on every tap, so nothing carries over between taps.
		ImageChooserDialog dialog = new ImageChooserDialog(activity, activity.actionListener);
		dialog.setDialogTitle("举报或拉黑");
		dialog.setImages("广告、色情内容", "骚扰谩骂诽谤", "大坏蛋", "拉黑");
		dialog.show();
	}
}
