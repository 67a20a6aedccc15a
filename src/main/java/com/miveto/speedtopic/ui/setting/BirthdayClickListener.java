/*
 * Opens a date picker preset to the saved birthday, or to the fallback date, and passes the chosen
 * date to the activity's updateBirthday.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 点击生日：选择日期后保存；没有生日时从 1990-01-01 开始选
 */
class BirthdayClickListener implements View.OnClickListener {

	private final UserInfoActivity activity;

	BirthdayClickListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Calendar cal = Calendar.getInstance();
		// 生日以秒保存，1000 及以下视为未设置，与 initViews 相同
		if (activity.userInfo.birthday > 1000L) {
			// Scales the stored seconds to the milliseconds Calendar expects; e.g. 86400 becomes
			// 86400000.
			cal.setTimeInMillis(activity.userInfo.birthday * 1000L);
		} else {
			cal.set(1990, Calendar.JANUARY, 1);
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// month arrives zero-based as DatePicker gives it (January is 0), matching how
				// Calendar.MONTH fed the initial value.
				activity.updateBirthday(year, month, dayOfMonth);
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
