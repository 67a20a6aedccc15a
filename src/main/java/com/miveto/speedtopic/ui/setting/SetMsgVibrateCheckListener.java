/*
 * Writes the vibrate switch to the user session as soon as it toggles, with no separate save step.
 * Checked maps to 1 and unchecked to 0.
 */
package com.miveto.speedtopic.ui.setting;

import android.widget.CompoundButton;

/**
 * 新消息振动开关：保存为 1（开）或 0（关）
 */
class SetMsgVibrateCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final SetMsgNoticeActivity activity;

	SetMsgVibrateCheckListener(SetMsgNoticeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.userSession.setVibrateSwitch(isChecked ? 1 : 0);
	}
}
