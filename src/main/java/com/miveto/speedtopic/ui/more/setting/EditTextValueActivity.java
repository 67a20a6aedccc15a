/*
 * Edits a single line of text under a title that the caller chooses, and returns the result.
 * createIntent packs the current value and the title, and onCreate reads both before the views are
 * filled. Saving returns the trimmed text under KEY_VALUE with RESULT_OK, but only when the text
 * is not empty. The back arrow finishes without a result.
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

public class EditTextValueActivity extends BaseActivity {

	public static final String KEY_VALUE = "key_value";
	/**
	 * Private, so a title reaches this screen only through createIntent.
	 */
	private static final String KEY_TITLE = "key_title";
	private EditText edtInput;

	private String value;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);
		Intent data = getIntent();
		value = data.getStringExtra(KEY_VALUE);
		title = data.getStringExtra(KEY_TITLE);

		initComponent();
		bindEvent();
	}

	public static Intent createIntent(Context context, String value, String title) {
		Intent intent = new Intent(context, EditTextValueActivity.class);
		intent.putExtra(KEY_VALUE, value);
		intent.putExtra(KEY_TITLE, title);
		return intent;
	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText(title);
		tvNavRight.setText("保存");

		edtInput = (EditText) findViewById(R.id.edt_input);
		edtInput.setText(value);

	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditTextValueActivity.this.finish();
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
		// Text that trims to empty, such as "   ", leaves the screen open and sets no result.
		if (!TextUtils.isEmpty(value)) {
			Intent intent = new Intent();
			intent.putExtra(KEY_VALUE, value);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
