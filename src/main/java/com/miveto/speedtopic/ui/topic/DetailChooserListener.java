/*
 * Passes the index picked in the image chooser dialog unchanged to the activity's reportTopic; the
 * dialog is not dismissed here.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.DialogInterface;

import com.miveto.speedtopic.widget.ImageChooserDialog;

/**
 * 选好举报原因（序号）后举报话题
 */
class DetailChooserListener implements ImageChooserDialog.ImageChooserListener {

	private final TopicDetailActivity activity;

	DetailChooserListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void didSelectIndex(DialogInterface dialog, int index) {
		activity.reportTopic(index);
	}
}
