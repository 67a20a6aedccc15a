/*
 * Shows the server's tips text as a long toast when it is not empty. A missing tip or unreadable
 * data shows nothing, and only the success callback is overridden.
 */
package com.miveto.speedtopic.ui.chat;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;

import org.json.JSONObject;

/**
 * 对方的版本：服务器给了提示（对方版本看不到晚安）就显示
 */
class TipsLoadListener extends com.a.a.e.a {

	private final ChatBaseActivity activity;

	TipsLoadListener(ChatBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		try {
			String tips = new JSONObject(json.getData()).optString("tips", "");
			if (!tips.isEmpty()) {
				Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
