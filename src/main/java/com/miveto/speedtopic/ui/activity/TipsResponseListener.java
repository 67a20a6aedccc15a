/*
 * Network callback for the maintenance notice. The response data is parsed as JSON and its tips
 * text is shown. A parse error is sent to onFailure, which shows the reason layout instead.
 */
package com.miveto.speedtopic.ui.activity;

import android.view.View;

import com.miveto.speedtopic.models.BaseJson;

import org.json.JSONObject;

/**
 * 维护公告的回复 {tips}：显示出来；取不到就显示连不上的原因
 */
class TipsResponseListener extends com.a.a.e.a {

	private final UnableActivity activity;

	TipsResponseListener(UnableActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			// A missing tips key yields empty text, and the view is still made visible.
			activity.tipsView.setText(new JSONObject(json.getData()).optString("tips", ""));
			activity.tipsView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.reasonLayout.setVisibility(View.VISIBLE);
	}
}
