/*
 * Collects feedback text and an optional contact, then sends them with device and app version
 * details through OthersAPI.feedback. onCreate reads the app's version name and builds the device
 * strings before the views are set up. The send button is disabled on tap and enabled again on
 * empty content, success or failure. A progress dialog covers the request, and success thanks the
 * user and closes the screen.
 */
package com.miveto.speedtopic.ui.more.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.OthersAPI;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText edt_content;
	private EditText edt_contact;
	private LoadingProgress loadingProgress;

	private PackageManager packageManager;
	private PackageInfo packInfo = null;
	private String phoneModel;
	private String osVersion;
	private String appVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		packageManager = this.getPackageManager();
		try {
			// If the package lookup fails, appVersion stays null and the version sent reads
			// "null(android)".
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			appVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Joined with a space, so a manufacturer "Acme" and model "X1" give "Acme X1".
		phoneModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
		osVersion = android.os.Build.VERSION.RELEASE;

		initComponent();
		bindEvent();

	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText("意见反馈");
		tvNavRight.setText("发送");

		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_contact = (EditText) findViewById(R.id.edt_contact);
	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});

		tvNavRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button stops a second tap from sending a duplicate request while
				// one is running.
				tvNavRight.setClickable(false);
				feedback();
			}
		});
	}

	private void feedback() {
		String content = edt_content.getText().toString().trim();
		String contact = edt_contact.getText().toString().trim();

		String version = appVersion + "(android)";
		String deviceInfo = phoneModel + ", " + osVersion;

		// Only the content is required; an empty contact is still sent as an empty string.
		if (!TextUtils.isEmpty(content)) {
			// A new dialog is made for each send, and the callbacks dismiss the one that this
			// field holds.
			loadingProgress = new LoadingProgress(FeedbackActivity.this, "");
			loadingProgress.show();
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("content", content);
			info.put("device_info", deviceInfo);
			info.put("version", version);
			info.put("contact", contact);

			OthersAPI.feedback(info, new ApiRequest.RequestCallBack() {
				@Override
				public void onSuccess(final JSONObject data) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingProgress.dismiss();
							tvNavRight.setClickable(true);
							Toast.makeText(FeedbackActivity.this, "感谢您的反馈",
									Toast.LENGTH_LONG).show();
							FeedbackActivity.this.finish();
						}
					});

				}

				@Override
				public void onFailure(ApiRequest.RequestError error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingProgress.dismiss();
							Toast.makeText(FeedbackActivity.this, "出错，请重试",
									Toast.LENGTH_SHORT).show();
							tvNavRight.setClickable(true);
						}
					});
				}
			});
		} else {
			// Empty content sends nothing and shows no message; the button is simply enabled
			// again.
			tvNavRight.setClickable(true);
		}

	}

}
