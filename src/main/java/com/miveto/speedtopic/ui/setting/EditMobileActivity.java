package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.EmailValidator;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * Edits the mobile number, prefilled from the "data" extra and sent under field "mobile".
 */
public class EditMobileActivity extends BaseActivity {
	private String userId;
	MfApplication app;
	LoadingDialog loadingDialog;
	Button saveButton;
	private EditText mobileEdit;
	private String initialMobile;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("手机号");

		saveButton = (Button) findViewById(R.id.btnTopRightBtn);
		saveButton.setText("保存");

		mobileEdit = (EditText) findViewById(R.id.edt_mobile);
		if (!StringUtils.isEmpty(initialMobile)) {
			mobileEdit.setText(initialMobile);
		}

	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new EditMobileBackClickListener(this));
		saveButton.setOnClickListener(new EditMobileSaveClickListener(this));
	}

	/**
	 * Checks run in order. Empty input does nothing. An invalid number shows a toast and leaves
	 * the button clickable. Only a valid number disables the button and is sent.
	 */
	final void save() {
		String mobile = mobileEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(mobile)) {
			// Validation sees the trimmed text, so leading or trailing spaces never make a number
			// fail.
			if (!EmailValidator.isValidMobile(mobile)) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			} else {
				saveButton.setClickable(false);
				loadingDialog = new LoadingDialog(this, "");
				loadingDialog.show();

				String updateMobileUrl = userId + "update_info";
				RequestParams params = new RequestParams();
				params.put("field", "mobile");
				params.put("value", mobile);
				params.putCommon(context);
				// The trimmed number is handed to the callback as well as sent.
				new a_2().a(
						com.a.a.c.b.d.GET, updateMobileUrl, params,
						new EditMobileSaveCallback(this, mobile));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mobile);
		app = MfApplication.getInstance();
		userId = SessionManager.from(this).getApiUrl();
		// With no extras, the field starts blank.
		if (getIntent().getExtras() != null) {
			initialMobile = getIntent().getStringExtra("data");
		}

		initViews();
		initListeners();
	}
}
