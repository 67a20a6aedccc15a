package com.miveto.speedtopic.ui.activity;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.adapter.LuckUserAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 今日缘分一页的回复 {results: [用户], offset}：首页换成新列表，下一页接在后面（空页提示没有更多）。offset 留给下一页
 */
class LuckUserCallback extends com.a.a.e.a {

	private final LuckUserActivity activity;
	private final boolean loadMore;

	LuckUserCallback(LuckUserActivity activity, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.refreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			JSONArray array = data.optJSONArray("results");
			ArrayList<LuckUserAdapter.LuckUser> users = new ArrayList<LuckUserAdapter.LuckUser>();
			for (int i = 0; array != null && i < array.length(); i++) {
				users.add(LuckUserAdapter.LuckUser.parse(array.optJSONObject(i)));
			}
			activity.offset = data.optString("offset", "");
			if (loadMore && users.isEmpty()) {
				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
			} else if (loadMore && activity.adapter != null) {
				activity.adapter.addAll(users);
			} else {
				activity.adapter = new LuckUserAdapter(activity, users);
				activity.listView.setAdapter(activity.adapter);
			}
		} catch (JSONException e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		activity.refreshList.onRefreshComplete();
		Toast.makeText(activity, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
