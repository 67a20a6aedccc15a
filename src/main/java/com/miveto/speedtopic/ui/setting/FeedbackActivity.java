package com.miveto.speedtopic.ui.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * Sends feedback text along with the device model and the app version.
 */
public class FeedbackActivity extends BaseActivity {
	private String userId;
	LoadingDialog loadingDialog;
	private SessionManager userSession;
	Button submitButton;
	private EditText contentEdit;
	private EditText contactEdit;
	private PackageManager packageManager;
	private PackageInfo packageInfo = null;
	private String appVersion;
	private String phoneModel;
	private String osVersion;

	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("意见反馈");
		contentEdit = (EditText) findViewById(R.id.edt_content);
		contactEdit = (EditText) findViewById(R.id.edt_contact);

		submitButton = (Button) findViewById(R.id.btnTopRightBtn);
		submitButton.setText("发送");
	}

	private void initListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new FeedbackBackClickListener(this));
		submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
	}

	final void submit() {
		String content = contentEdit.getText().toString().trim();
		String contact = contactEdit.getText().toString().trim();
		// Runs on every tap, before the empty-content check.
		userSession.refresh();

		// Only content is required; an empty contact is sent as an empty string.
		if (!StringUtils.isEmpty(content)) {
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.show();

			// The fields are cleared before the callback runs, so typed text is gone whatever the
			// outcome. The values were already copied into locals.
			contentEdit.setText("");
			contactEdit.setText("");

			String submitFeedbackUrl = userId + "feedback";
			RequestParams params = new RequestParams();
			params.put("content", content);
			params.put("contact", contact);
			// Manufacturer and model joined by one space; MANUFACTURER "M" and MODEL "X1" give "M
			// X1".
			params.put("phone", phoneModel);
			// Null if the version lookup in onCreate failed.
			params.put("version", appVersion);
			params.putCommon(context);
			new a_2().a(com.a.a.c.b.d.GET,
					submitFeedbackUrl, params,
					new FeedbackSubmitCallback(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		userSession = SessionManager.from(this);
		userId = userSession.getApiUrl();

		packageManager = getPackageManager();
		// A failed lookup is only logged and leaves packageInfo and appVersion null.
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		phoneModel = Build.MANUFACTURER + " " + Build.MODEL;
		osVersion = Build.VERSION.RELEASE;

		initViews();
		initListeners();
	}
}
