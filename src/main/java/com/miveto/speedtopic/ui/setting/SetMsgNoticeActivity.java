/*
 * Shows the new-message notification switches for sound and vibration. onCreate gets the
 * SessionManager first, because initViews reads both stored switch values from it to set the check
 * boxes. initListeners then attaches SetMsgSoundCheckListener and SetMsgVibrateCheckListener, each
 * given this activity and able to reach the package-visible userSession.
 */
package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.SessionManager;

public class SetMsgNoticeActivity extends BaseActivity {
	private CheckBox soundSwitch;
	SessionManager userSession;

	private CheckBox vibrateSwitch;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("新消息通知");
		soundSwitch = (CheckBox) findViewById(R.id.cbx_switch_sound);

		vibrateSwitch = (CheckBox) findViewById(R.id.cbx_switch_vibrate);

		// The stored values are ints, and only 1 counts as on; 0 or any other value shows the box
		// unchecked.
		if (userSession.getSoundSwitch() == 1) {
			soundSwitch.setChecked(true);
		} else {
			soundSwitch.setChecked(false);
		}

		if (userSession.getVibrateSwitch() == 1) {
			vibrateSwitch.setChecked(true);
		} else {
			vibrateSwitch.setChecked(false);
		}
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new SetMsgNoticeBackClickListener(this));

		// Listeners are attached only after setChecked has set the initial state, so loading the
		// screen does not fire them as if the user had toggled the boxes.
		soundSwitch.setOnCheckedChangeListener(new SetMsgSoundCheckListener(
				this));

		vibrateSwitch
				.setOnCheckedChangeListener(new SetMsgVibrateCheckListener(
						this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_msgnotice);
		userSession = SessionManager.from(context);

		initViews();
		initListeners();
	}
}
