/*
 * Forwards the picked action index unchanged to ProfileActivity.showConfirmDialog; the dialog
 * argument is unused.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.DialogInterface;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 举报理由（0~2）或拉黑（3）：先确认
 */
class ProfileActionListener implements ImageChooserDialog.ImageChooserListener {

	private final ProfileActivity activity;

	ProfileActionListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void didSelectIndex(DialogInterface dialog, int index) {
		activity.showConfirmDialog(index);
	}
}
