/*
 * On a click, asks the check_update endpoint with the common query parameters. When has_update is
 * true it offers a dialog that opens the app's store page; otherwise it reports that the app is
 * current. A reply that cannot be read is treated like a failed request. If no store app can open
 * the page, a toast says so.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.a.a.a_2;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：问服务器最新版本（公共参数带上本机 version_code）；有新版本时可去应用市场更新，否则提示已是最新
 */
class AboutUsUpdateClickListener implements View.OnClickListener {

	private final AboutUsActivity activity;

	AboutUsUpdateClickListener(AboutUsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		RequestParams params = new RequestParams();
		// The common query parameters are what let the server compare against the installed
		// version.
		params.addCommonQueryParams(activity);
		new a_2().a(com.a.a.c.b.d.GET, SessionManager.getInstance(activity).getApiUrl() + "check_update",
				params, new com.a.a.e.a() {
					@Override
					public void onSuccess(BaseJson json) {
						try {
							JSONObject data = new JSONObject(json.getData());
							// getBoolean and getString throw when the key is missing or of the
							// wrong type, so such a reply takes the failure path.
							if (data.getBoolean("has_update")) {
								showUpdate(data.getString("version_name"));
							} else {
								Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Reuses the failure toast for replies that cannot be read.
							onFailure(-1, json.getData());
						}
					}

					@Override
					public void onFailure(int errorNo, String errorMsg) {
						Toast.makeText(activity, "检查更新失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void showUpdate(String versionName) {
		new AlertDialog.Builder(activity).setMessage("发现新版本 " + versionName)
				.setNegativeButton("以后再说", null)
				.setPositiveButton("去更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A market: address opens the store page for this package name; it fails
						// when no installed app handles that scheme.
						Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(activity, "未能启动应用市场", Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}
}
