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
 * Edits the profile intro. The current value arrives in the "data" extra and is sent under field
 * "intro".
 */
public class EditIntroActivity extends BaseActivity {
	private String userId;
	MfApplication app;
	LoadingDialog loadingDialog;
	Button saveButton;
	private EditText introEdit;
	private String initialIntro;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("个人介绍");

		saveButton = (Button) findViewById(R.id.btnTopRightBtn);
		saveButton.setText("保存");

		introEdit = (EditText) findViewById(R.id.edt_intro);
		if (!StringUtils.isEmpty(initialIntro)) {
			introEdit.setText(initialIntro);
		}

	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new EditIntroBackClickListener(this));
		saveButton.setOnClickListener(new EditIntroSaveClickListener(this));
	}

	/**
	 * Blank or all-space input returns without a dialog or toast. The button becomes unclickable
	 * before the dialog shows, so a second tap cannot start another save. Nothing in this class
	 * makes it clickable again.
	 */
	final void save() {
		String intro = introEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(intro)) {
			saveButton.setClickable(false);
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();

			String updateIntroUrl = userId + "update_info";
			RequestParams params = new RequestParams();
			params.put("field", "intro");
			params.put("value", intro);
			params.putCommon(context);
			// The trimmed text is both sent and handed to the callback, so both see the same
			// value.
			new a_2().a(com.a.a.c.b.d.GET,
					updateIntroUrl, params,
					new EditIntroSaveCallback(this, intro));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_intro);
		app = MfApplication.getInstance();
		userId = SessionManager.from(this).getApiUrl();
		// With no extras, initialIntro stays null and the field starts blank.
		if (getIntent().getExtras() != null) {
			initialIntro = getIntent().getStringExtra("data");
		}

		initViews();
		initListeners();
	}
}
