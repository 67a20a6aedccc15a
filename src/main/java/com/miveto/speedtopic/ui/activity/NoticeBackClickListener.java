/*
 * Click listener that finishes its NoticeActivity; the clicked view is not consulted.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

/**
 * 返回：关闭通知
 */
class NoticeBackClickListener implements View.OnClickListener {

	private final NoticeActivity activity;

	NoticeBackClickListener(NoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
