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
 * Edits the profession, prefilled from the "data" extra and sent under field "profession".
 */
public class EditProfessionActivity extends BaseActivity {
	private String userId;
	MfApplication app;
	LoadingDialog loadingDialog;
	Button saveButton;
	private EditText professionEdit;
	private String initialProfession;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("职业");

		saveButton = (Button) findViewById(R.id.btnTopRightBtn);
		saveButton.setText("保存");

		professionEdit = (EditText) findViewById(R.id.edt_profession);
		if (!StringUtils.isEmpty(initialProfession)) {
			professionEdit.setText(initialProfession);
		}

	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new EditProfessionBackClickListener(this));
		saveButton.setOnClickListener(new EditProfessionSaveClickListener(this));
	}

	final void save() {
		String profession = professionEdit.getText().toString().trim();
		// Blank or all-space input returns silently. Otherwise the button is made unclickable
		// before the dialog, so a repeat tap cannot send a second update.
		if (!StringUtils.isEmpty(profession)) {
			saveButton.setClickable(false);
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();

			String updateProfUrl = userId + "update_info";
			RequestParams params = new RequestParams();
			params.put("field", "profession");
			params.put("value", profession);
			params.putCommon(context);
			// The trimmed value is handed to the callback as well as sent.
			new a_2().a(com.a.a.c.b.d.GET,
					updateProfUrl, params,
					new EditProfessionSaveCallback(this, profession));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profession);
		app = MfApplication.getInstance();
		app = MfApplication.getInstance();
		userId = SessionManager.from(this).getApiUrl();
		// With no extras, initialProfession stays null and the field starts blank.
		if (getIntent().getExtras() != null) {
			initialProfession = getIntent().getStringExtra("data");
		}

		initViews();
		initListeners();
	}
}
