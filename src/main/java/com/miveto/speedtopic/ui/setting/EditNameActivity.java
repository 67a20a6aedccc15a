package com.miveto.speedtopic.ui.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.a_2;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * Edits the display name, prefilled from the "data" extra and sent under field "name".
 */
public class EditNameActivity extends BaseActivity {
	private String userId;
	MfApplication app;
	LoadingDialog loadingDialog;
	Button saveButton;
	private EditText nameEdit;
	private String initialName;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("姓名");

		saveButton = (Button) findViewById(R.id.btnTopRightBtn);
		saveButton.setText("保存");

		nameEdit = (EditText) findViewById(R.id.edt_name);
		if (!StringUtils.isEmpty(initialName)) {
			nameEdit.setText(initialName);
		}

	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new EditNameBackClickListener(this));
		saveButton.setOnClickListener(new EditNameSaveClickListener(this));
	}

	final void save() {
		String name = nameEdit.getText().toString().trim();
		// Blank or all-space input returns silently. Otherwise the button stays unclickable while
		// the dialog shows, so a repeat tap cannot send twice.
		if (!StringUtils.isEmpty(name)) {
			saveButton.setClickable(false);
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();

			String updateProfUrl = userId + "update_info";
			RequestParams params = new RequestParams();
			params.put("field", "name");
			params.put("value", name);
			params.putCommon(context);
			// The trimmed name is handed to the callback as well as sent.
			new a_2().a(com.a.a.c.b.d.GET,
					updateProfUrl, params,
					new EditNameSaveCallback(this, name));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_name);
		app = MfApplication.getInstance();
		userId = SessionManager.from(this).getApiUrl();
		// With no extras, initialName stays null and the field starts blank.
		if (getIntent().getExtras() != null) {
			initialName = getIntent().getStringExtra("data");
		}

		initViews();
		initListeners();
	}
}
