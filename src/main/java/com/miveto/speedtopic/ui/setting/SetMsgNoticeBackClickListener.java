/*
 * Finishes the message notice settings screen on click. Its switches save as they toggle, so
 * nothing is left to save here.
 */
package com.miveto.speedtopic.ui.setting;

import android.view.View;

/**
 * 返回：关闭新消息通知
 */
class SetMsgNoticeBackClickListener implements View.OnClickListener {

	private final SetMsgNoticeActivity activity;

	SetMsgNoticeBackClickListener(SetMsgNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
