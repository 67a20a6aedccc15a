package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;

/**
 * Changes the password. Both entries are trimmed before checking and sending.
 */
public class ResetPasswordActivity extends BaseActivity {
	private String userId;
	private SessionManager userSession;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("修改密码");
		oldPasswordEdit = (EditText) findViewById(R.id.edt_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.edt_password);
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new ResetPasswordBackClickListener(this));
		findViewById(R.id.btn_submit).setOnClickListener(
				new ResetPasswordSubmitClickListener(this));
	}

	final void submit() {
		String oldPassword = oldPasswordEdit.getText().toString().trim();
		String newPassword = newPasswordEdit.getText().toString().trim();
		// The first failing check wins: old password empty, then new password empty, then new
		// password length. The old password's length is never checked.
		if (StringUtils.isEmpty(oldPassword)) {
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(newPassword)) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		} else {
			int newPasswordLength = newPassword.length();
			// Bounds are inclusive: 5 and 15 characters pass, while 4 and 16 are rejected.
			if (newPasswordLength < 5 || newPasswordLength > 15) {
				Toast.makeText(this, "密码长度5~15位", Toast.LENGTH_SHORT).show();
			} else {
				String updatePasswordUrl = userId + "reset_password";
				RequestParams params = new RequestParams();
				// Unlike the profile edits, these go through putSecure and the call uses POST.
				params.putSecure("old_password", oldPassword);
				params.putSecure("password", newPassword);
				params.putSecure(context);
				new a_2().a(com.a.a.c.b.d.POST,
						updatePasswordUrl, params,
						new ResetPasswordSubmitCallback(this));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		userSession = SessionManager.from(this);
		userId = userSession.getApiUrl();

		initViews();
		initListeners();
	}
}
