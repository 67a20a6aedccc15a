/*
 * Reuses HotTopicAdapter unchanged: the constructor passes the context and topic list straight to
 * it.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 我发布的话题：与热门话题列表相同的行
 */
public class MineTopicAdapter extends HotTopicAdapter {

	public MineTopicAdapter(Context context, ArrayList<TopicInfo> topics) {
		super(context, topics);
	}
}
