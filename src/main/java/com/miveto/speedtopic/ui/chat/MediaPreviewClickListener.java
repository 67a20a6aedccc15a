/*
 * Clears both attachment fields of the activity and hides the attachment preview.
 */
package com.miveto.speedtopic.ui.chat;

import android.view.View;

/**
 * 点附件预览：不再附带
 */
class MediaPreviewClickListener implements View.OnClickListener {

	private final ChatBaseActivity activity;

	MediaPreviewClickListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.channelInfo = null;
		activity.goodnightInfo = null;
		activity.mediaPreviewLayout.setVisibility(View.GONE);
	}
}
