/*
 * Runs the login screen, whose button calls loginAction and whose area-code field opens a picker.
 * loginAction rejects empty input, shows a LoadingProgress, then passes one callback to AccountAPI
 * for either email or mobile login. Both callback paths hop to the UI thread before they dismiss
 * the progress or touch views.
 */
package com.miveto.speedtopic.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.serviceapis.AccountAPI;
import com.miveto.speedtopic.models.LoginUser;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;
import com.miveto.speedtopic.utils.AreaCodeConst;

/**
 * Login by mobile (with area code) or email and password. On success the login is saved and the
 * main screen restarts as the signed-in user; a failure is shown as a toast.
 */
public class LoginActivity extends BaseActivity {

	private EditText edtAreaCode;
	private EditText edtAccount;
	private EditText edtPassword;

	private LoadingProgress loadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initNavgationBar();
		tvNavTitle.setText("登录");
		ivNavLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edtAreaCode = (EditText) findViewById(R.id.edt_area_code);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtPassword = (EditText) findViewById(R.id.edt_password);

		edtAreaCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceAreaCodeAction();
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAction();
			}
		});
	}

	/**
	 * The chosen code, which may include a "+", stays in edtAreaCode until loginAction reads it
	 * and strips the sign.
	 */
	private void choiceAreaCodeAction() {
		// areas and codes are parallel arrays: item i maps to codes[i].
		final String[] codes = AreaCodeConst.codes();
		new AlertDialog.Builder(context)
				.setTitle("选择国际区号")
				.setItems(AreaCodeConst.areas(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edtAreaCode.setText(codes[which]);
					}
				}).show();
	}

	/**
	 * An account with "@" logs in by email; anything else is a mobile number under the chosen
	 * area code ("+852" is sent as "852").
	 */
	private void loginAction() {
		String account = edtAccount.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();
		// Both values are trimmed first, so input of only spaces counts as empty, and spaces at
		// either end of a password are dropped before sending.
		if (account.isEmpty() || password.isEmpty()) {
			Toast.makeText(context, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}

		loadingProgress = new LoadingProgress(context, "");
		loadingProgress.show();

		// One callback serves both login routes.
		AccountAPI.LoginCallback callback = new AccountAPI.LoginCallback() {
			@Override
			public void onCompletion(final LoginUser user) {
				// The login is saved before the UI-thread hop, so MainActivity.restart already
				// sees the signed-in user.
				AppHelper.saveTokenAndUserInfoOfLoginUser(user);
				LogUtil.d(TAG, "login: " + user.userID);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingProgress.dismiss();
						MainActivity.restart(context);
					}
				});
			}

			@Override
			public void onFailure(final ApiRequest.RequestError error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingProgress.dismiss();
						String message;
						// errorCode -1 shows the generic network-failure string. Any other code
						// shows the server's description, or a default asking to check account and
						// password when that description is empty.
						if (error.errorCode == -1) {
							message = getString(R.string.http_failure);
						} else if (!TextUtils.isEmpty(error.description)) {
							message = error.description;
						} else {
							message = "登录失败，请检查账号和密码";
						}
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};

		if (account.contains("@")) {
			AccountAPI.loginByEmail(account, password, callback);
		} else {
			// replace removes every "+" in the field, not only a leading one.
			String areaCode = edtAreaCode.getText().toString().trim().replace("+", "");
			AccountAPI.loginByMobile(account, areaCode, password, callback);
		}
	}
}
