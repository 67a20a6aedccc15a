/*
 * Handles the reply to a post. On success, it returns RESULT_OK to the caller and closes the
 * screen; on failure, it re-enables the top-right button that the submit listener disabled.
 */
package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.BaseJson;

/**
 * 发布的回复：成功提示并关闭，失败提示原因，可再发
 */
class PostVoiceloveCallback extends com.a.a.e.a {

	private final PostVoiceloveActivity activity;

	PostVoiceloveCallback(PostVoiceloveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
		activity.setResult(android.app.Activity.RESULT_OK);
		activity.finish();
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.findViewById(R.id.btnTopRightBtn).setEnabled(true);
		// The server message is shown only for a positive error number with a non-null message;
		// otherwise the generic retry text is shown.
		Toast.makeText(activity, errorNo > 0 && errorMsg != null ? errorMsg : "发布失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
