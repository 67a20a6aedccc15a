/*
 * One listener per topic picture, each bound to its index when built, forwarding taps to the
 * activity's onPicSlot with that index.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 点话题的第 index 张图片
 */
class PicClickListener implements View.OnClickListener {

	private final TopicDetailActivity activity;
	private final int index;

	PicClickListener(TopicDetailActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.onPicSlot(index);
	}
}
