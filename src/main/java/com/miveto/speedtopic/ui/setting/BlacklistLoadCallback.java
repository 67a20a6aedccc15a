package com.miveto.speedtopic.ui.setting;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.adapter.BlacklistAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 黑名单一页的回复 {results: [用户], offset}：loadMore 时接在列表后（首页没加载成功时作为首页），空页提示没有更多；
 * 否则换成新的列表。offset 留给下一页
 */
class BlacklistLoadCallback extends com.a.a.e.a {

	private final BlacklistActivity activity;
	private final boolean loadMore;

	BlacklistLoadCallback(BlacklistActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.pullRefreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			ArrayList<SimpleUser> users = parseUsers(data.optJSONArray("results"));
			activity.offset = data.optString("offset", "");
			if (loadMore && users.isEmpty()) {
				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
			} else if (loadMore && activity.adapter != null) {
				activity.adapter.addAll(users);
			} else {
				activity.adapter = new BlacklistAdapter(activity, users);
				activity.listView.setAdapter(activity.adapter);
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

	static ArrayList<SimpleUser> parseUsers(JSONArray array) {
		ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				users.add(SimpleUser.parse(array.optJSONObject(i)));
			}
		}
		return users;
	}
}
