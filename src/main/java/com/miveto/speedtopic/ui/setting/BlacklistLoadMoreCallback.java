package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.adapter.BlacklistAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 黑名单下一页的回复：接在列表后（首页没加载成功时作为首页），空页提示没有更多
 */
class BlacklistLoadMoreCallback extends com.a.a.e.a {

	private final BlacklistActivity activity;

	BlacklistLoadMoreCallback(BlacklistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.pullRefreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			ArrayList<SimpleUser> users = BlacklistLoadCallback.parseUsers(data.optJSONArray("results"));
			activity.offset = data.optString("offset", "");
			if (users.isEmpty()) {
				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
			} else if (activity.adapter == null) {
				activity.adapter = new BlacklistAdapter(activity, users);
				activity.listView.setAdapter(activity.adapter);
			} else {
				activity.adapter.addAll(users);
			}
		} catch (JSONException e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.pullRefreshList.onRefreshComplete();
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
