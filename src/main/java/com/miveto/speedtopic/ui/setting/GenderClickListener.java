/*
 * Shows a two-row chooser for gender, configured before show, and sends the pick to the activity's
 * updateGender.
 */
package com.miveto.speedtopic.ui.setting;

import android.content.DialogInterface;
import android.view.View;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 点击性别：在男、女中选择，选中即保存（1 男，2 女）
 */
class GenderClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	GenderClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ImageChooserDialog dialog = new ImageChooserDialog(activity,
				new ImageChooserDialog.ImageChooserListener() {
					@Override
					public void didSelectIndex(DialogInterface dialog, int index) {
						// Row index is zero-based, so adding 1 gives the stored code: row 0 (男)
						// becomes 1 and row 1 (女) becomes 2.
						activity.updateGender(index + 1);
					}
				});
		dialog.setDialogTitle("性别");
		dialog.setImages("男", "女");
		dialog.show();
	}
}
