/*
 * Edits the personal intro text and hands it back to the caller. createIntent puts the current
 * text under KEY_VALUE, and onCreate reads it into the input box. The save button sends the
 * trimmed text back under the same key with RESULT_OK and closes the screen. Input that is empty
 * or only spaces keeps the screen open, and the back arrow closes it without setting a result.
 */
package com.miveto.speedtopic.ui.more.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;

public class EditIntroActivity extends BaseActivity {

	/**
	 * The same key carries the text in and the edited text back out.
	 */
	public static final String KEY_VALUE = "key_value";
	private EditText edtInput;
	private String value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_intro);
		value = getIntent().getStringExtra(KEY_VALUE);
		initComponent();
		bindEvent();
	}

	public static Intent createIntent(Context context, String value) {
		Intent intent = new Intent(context, EditIntroActivity.class);
		intent.putExtra(KEY_VALUE, value);
		return intent;
	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText("个人介绍");
		tvNavRight.setText("保存");

		edtInput = (EditText) findViewById(R.id.edt_input);
		edtInput.setText(value);

	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditIntroActivity.this.finish();
			}
		});

		tvNavRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAction();
			}
		});

	}

	private void saveAction() {
		String value = edtInput.getText().toString().trim();
		// For example, "  " trims to "" and is ignored, so the caller never gets an empty intro.
		if (!TextUtils.isEmpty(value)) {
			Intent intent = new Intent();
			intent.putExtra(KEY_VALUE, value);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
