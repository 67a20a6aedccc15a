/*
 * Builds and shows a report dialog titled 举报该话题 with three reason entries, handing the pick to the
 * activity's actionListener; a new dialog is created on each click.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 更多：举报该话题，选择举报原因
 */
class MoreCtrlListener implements View.OnClickListener {

	private final TopicDetailActivity activity;

	MoreCtrlListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ImageChooserDialog dialog = new ImageChooserDialog(activity, activity.actionListener);
		dialog.setDialogTitle("举报该话题");
		dialog.setImages("广告、色情内容", "与本频道主题不相关", "其他");
		dialog.show();
	}
}
