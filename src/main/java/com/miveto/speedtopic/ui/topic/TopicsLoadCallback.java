package com.miveto.speedtopic.ui.topic;

import android.widget.Toast;

import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.topic.adapter.PhotoAlbumAdapter;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我发布的话题一页 {results, offset}：loadMore 时接在列表后，空页提示没有更多；否则换成新的列表。offset 留给下一页
 */
class TopicsLoadCallback extends com.a.a.e.a {

	private final MineTopicsActivity activity;
	private final boolean loadMore;

	TopicsLoadCallback(MineTopicsActivity activity, boolean forRefresh) {
		this(activity, forRefresh, false);
	}

	TopicsLoadCallback(MineTopicsActivity activity, boolean forRefresh, boolean loadMore) {
		this.activity = activity;
		this.loadMore = loadMore;
	}

	@Override
	public void onSuccess(BaseJson json) {
		activity.refreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			ArrayList<TopicInfo> topics = TopicInfo.parseList(data.optJSONArray("results"));
			activity.offset = data.optString("offset", "");
			if (loadMore && topics.isEmpty()) {
				Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
			} else if (loadMore && activity.adapter != null) {
				activity.adapter.addAll(topics);
			} else {
				activity.adapter = new PhotoAlbumAdapter(activity, topics);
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
