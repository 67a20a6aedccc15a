/*
 * Handles one page of a pull-to-refresh list. The subclass parses each item of the response's
 * results and receives the next offset. The page is then added to the list, reported as the end,
 * or shown as the new list. Success and failure both end the refresh first.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 列表一页的回复 {results, offset}：loadMore 时接在列表后（还没有列表时作为首页），空页提示没有更多；
 * 否则换成新的列表。offset 留给下一页
 */
public abstract class PageCallback<T> extends com.a.a.e.a {

	private final Context context;
	private final PullToRefreshBase<?> refreshList;
	private final boolean loadMore;

	protected PageCallback(Context context, PullToRefreshBase<?> refreshList, boolean loadMore) {
		this.context = context;
		this.refreshList = refreshList;
		this.loadMore = loadMore;
	}

	/** results 里的一项 */
	protected abstract T parse(JSONObject item);

	/** 列表的 adapter，还没有列表时为 null */
	protected abstract BaseArrayAdapter<T> adapter();

	/** 留下下一页的 offset */
	protected abstract void setOffset(String offset);

	/** 把一页作为新的列表显示 */
	protected abstract void show(ArrayList<T> items);

	@Override
	public void onSuccess(BaseJson json) {
		// This runs before parsing so the refresh indicator stops even when the JSON fails to
		// parse.
		refreshList.onRefreshComplete();
		try {
			JSONObject data = new JSONObject(json.getData());
			JSONArray array = data.optJSONArray("results");
			ArrayList<T> items = new ArrayList<T>();
			// A missing results array gives an empty page.
			for (int i = 0; array != null && i < array.length(); i++) {
				items.add(parse(array.optJSONObject(i)));
			}
			// This is set even for an empty page, and is "" when the response has no offset.
			setOffset(data.optString("offset", ""));
			// With loadMore false, an empty page still goes to show as an empty list.
			if (loadMore && items.isEmpty()) {
				Toast.makeText(context, "没有更多了", Toast.LENGTH_SHORT).show();
			} else if (loadMore && adapter() != null) {
				adapter().addAll(items);
			} else {
				show(items);
			}
		} catch (JSONException e) {
			onFailure(-1, json.getData());
		}
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		refreshList.onRefreshComplete();
		Toast.makeText(context, "加载失败，请重试", Toast.LENGTH_SHORT).show();
	}
}
