/*
 * Supplies the blacklist-specific pieces to PageCallback: how to parse one user, which adapter
 * holds the list, where to keep the paging offset and how to show a fresh list. The loadMore flag
 * is passed straight to the base.
 */
package com.miveto.speedtopic.ui.setting;

import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.adapter.BlacklistAdapter;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.PageCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 黑名单一页的回复 {results: [用户], offset}，见 PageCallback
 */
class BlacklistLoadCallback extends PageCallback<SimpleUser> {

	private final BlacklistActivity activity;

	BlacklistLoadCallback(BlacklistActivity activity, boolean loadMore) {
		super(activity, activity.pullRefreshList, loadMore);
		this.activity = activity;
	}

	@Override
	protected SimpleUser parse(JSONObject item) {
		return SimpleUser.parse(item);
	}

	@Override
	protected BaseArrayAdapter<SimpleUser> adapter() {
		return activity.adapter;
	}

	@Override
	protected void setOffset(String offset) {
		activity.offset = offset;
	}

	@Override
	protected void show(ArrayList<SimpleUser> items) {
		// Each call builds a new adapter around items and installs it, replacing the one adapter()
		// returned before.
		activity.adapter = new BlacklistAdapter(activity, items);
		activity.listView.setAdapter(activity.adapter);
	}
}
