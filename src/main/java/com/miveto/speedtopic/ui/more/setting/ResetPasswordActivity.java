/*
 * Changes the account password. Tapping submit checks the input in order: old password present,
 * new password present, then new password length between 5 and 15. The first check that fails
 * shows a toast and no request is sent. Otherwise AccountAPI.updatePassword runs behind a progress
 * dialog. Success shows a toast and closes the screen, and failure shows an error toast and stays
 * open for a retry.
 */
package com.miveto.speedtopic.ui.more.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.AccountAPI;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	private EditText edt_old_password;
	private EditText edt_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initComponent();
		bindEvent();
	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText("修改密码");

		edt_old_password = (EditText) findViewById(R.id.edt_old_password);
		edt_password = (EditText) findViewById(R.id.edt_password);
	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResetPasswordActivity.this.finish();
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postIt();
			}
		});
	}

	private void postIt() {
		String oldPassword = edt_old_password.getText().toString().trim();
		// Both passwords are trimmed, so leading and trailing spaces are neither sent nor counted.
		String password = edt_password.getText().toString().trim();

		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else {
			int passwordLength = password.length();
			// For example, "abcd" (4) and a 16-character password are rejected, while lengths 5
			// and 15 pass.
			if (passwordLength < 5 || passwordLength > 15) {
				Toast.makeText(this, "密码长度5~15位", Toast.LENGTH_SHORT).show();
			} else {
				// Kept local and final so each callback dismisses the dialog opened for its own
				// request.
				final LoadingProgress loadingProgress = new LoadingProgress(ResetPasswordActivity.this, "");
				loadingProgress.show();
				AccountAPI.updatePassword(oldPassword, password, new ApiRequest.RequestCallBack() {
					@Override
					public void onSuccess(final JSONObject data) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingProgress.dismiss();
								Toast.makeText(ResetPasswordActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								ResetPasswordActivity.this.finish();
							}
						});
					}

					@Override
					public void onFailure(ApiRequest.RequestError error) {
						runOnUiThread(new Runnable() {
							public void run() {
								loadingProgress.dismiss();
								// The screen stays open with the typed passwords, so the user can
								// correct them and submit again.
								Toast.makeText(ResetPasswordActivity.this, "出错了",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
			}
		}

	}

}
