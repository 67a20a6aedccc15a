/*
 * Supplies the love-list details that PageCallback asks for: how each JSON item is parsed, which
 * adapter and offset field on LoveListActivity to use, and how a new list is shown.
 */
package com.miveto.speedtopic.ui.activity;

import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.adapter.LoveListAdapter;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.PageCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 好感列表一页的回复 {results: [用户], offset}，见 PageCallback
 */
class LoveListCallback extends PageCallback<SimpleUser> {

	private final LoveListActivity activity;

	LoveListCallback(LoveListActivity activity, boolean loadMore) {
		// refreshList is read here at construction, so the activity must have set it before the
		// callback is created.
		super(activity, activity.refreshList, loadMore);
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
		// A fresh adapter replaces any old one and is stored back on the activity, so adapter()
		// returns it for later pages.
		activity.adapter = new LoveListAdapter(activity, items);
		activity.listView.setAdapter(activity.adapter);
	}
}
