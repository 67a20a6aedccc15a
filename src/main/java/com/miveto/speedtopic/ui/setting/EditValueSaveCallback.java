/*
 * Shared reply handling for the single-field edit screens. The value is fixed at construction, so
 * the caller gets back the text that was sent, not anything read from the reply.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.widget.LoadingDialog;

/**
 * 保存一项资料的回复：成功则以结果码 1 把新值（extra "data"）交回个人资料页；失败则可再次保存
 */
class EditValueSaveCallback extends com.a.a.e.a {

	private final Activity activity;
	private final LoadingDialog loadingDialog;
	private final Button saveButton;
	private final String value;

	EditValueSaveCallback(Activity activity, LoadingDialog loadingDialog, Button saveButton, String value) {
		this.activity = activity;
		this.loadingDialog = loadingDialog;
		this.saveButton = saveButton;
		this.value = value;
	}

	@Override
	public void onSuccess(BaseJson json) {
		loadingDialog.dismiss();
		Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		data.putExtra("data", value);
		// RESULT_FIRST_USER equals 1. The "data" key matches the extra the profile click listeners
		// use to pass the current value in.
		activity.setResult(Activity.RESULT_FIRST_USER, data);
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		loadingDialog.dismiss();
		// Making the button clickable again lets the user retry after a failed request.
		saveButton.setClickable(true);
		Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
