/*
 * Asks for confirmation, then logs the user out. Cancelling passes a null listener, which just
 * dismisses the dialog.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.activitys.EntryActivity;

/**
 * 退出登录：确认后清除保存的账号，停止消息连接，回到入口页并关闭其余页面
 */
class SettingLogoutClickListener implements View.OnClickListener {

	private final SettingActivity activity;

	SettingLogoutClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setMessage("确定要退出登录吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).show();
	}

	/**
	 * Clears stored user data, stops IMCore and removes notifications before touching the app's
	 * login state, then starts the entry screen.
	 */
	private void logout() {
		UserSharedPreferencesUtil.getInstance().clearAllData();
		IMCore.getInstance().stop();
		NotificationUtils.cancelAllNotification();
		activity.app.updateLoginUser();
		// 下次进入主界面时重新启动登录后的服务
		activity.app.needReboot();
		Intent intent = new Intent(activity, EntryActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the task before the entry screen
		// starts, so back cannot reach a logged-in page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
