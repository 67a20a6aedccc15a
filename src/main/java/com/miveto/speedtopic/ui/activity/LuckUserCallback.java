/*
 * Supplies the lucky-user list details that PageCallback asks for: how each JSON item is parsed,
 * which adapter and offset field on LuckUserActivity to use, and how a new list is shown.
 */
package com.miveto.speedtopic.ui.activity;

import com.miveto.speedtopic.ui.adapter.LuckUserAdapter;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.PageCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 今日缘分一页的回复 {results: [用户], offset}，见 PageCallback
 */
class LuckUserCallback extends PageCallback<LuckUserAdapter.LuckUser> {

	private final LuckUserActivity activity;

	LuckUserCallback(LuckUserActivity activity, boolean loadMore) {
		// refreshList is read here at construction, so the activity must have set it before the
		// callback is created.
		super(activity, activity.refreshList, loadMore);
		this.activity = activity;
	}

	@Override
	protected LuckUserAdapter.LuckUser parse(JSONObject item) {
		return LuckUserAdapter.LuckUser.parse(item);
	}

	@Override
	protected BaseArrayAdapter<LuckUserAdapter.LuckUser> adapter() {
		return activity.adapter;
	}

	@Override
	protected void setOffset(String offset) {
		activity.offset = offset;
	}

	@Override
	protected void show(ArrayList<LuckUserAdapter.LuckUser> items) {
		// A fresh adapter replaces any old one and is stored back on the activity, so adapter()
		// returns it for later pages.
		activity.adapter = new LuckUserAdapter(activity, items);
		activity.listView.setAdapter(activity.adapter);
	}
}
