package com.miveto.speedtopic.ui.setting;

import android.content.Intent;
import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

/**
 * 保存职业的回复：成功则以结果码 1 把新值（extra "data"）交回个人资料页；失败则可再次保存
 */
class EditProfessionSaveCallback extends com.a.a.e.a {

	private final EditProfessionActivity activity;
	private final String profession;

	EditProfessionSaveCallback(EditProfessionActivity activity, String profession) {
		this.activity = activity;
		this.profession = profession;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.loadingDialog.dismiss();
		Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		data.putExtra("data", profession);
		activity.setResult(1, data);
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.loadingDialog.dismiss();
		activity.saveButton.setClickable(true);
		Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
