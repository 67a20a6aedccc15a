/*
 * Shows another list of SimpleUser with exactly the blocked-user row binding; it declares only a
 * constructor.
 */
package com.miveto.speedtopic.ui.adapter;

import android.content.Context;

import com.miveto.speedtopic.models.SimpleUser;

import java.util.ArrayList;

/**
 * 好感列表的行：头像和昵称，与黑名单的行一样
 */
public class LoveListAdapter extends BlacklistAdapter {

	public LoveListAdapter(Context context, ArrayList<SimpleUser> users) {
		super(context, users);
	}
}
