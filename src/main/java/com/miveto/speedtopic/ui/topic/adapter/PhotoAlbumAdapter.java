package com.miveto.speedtopic.ui.topic.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 我发布的话题：与热门话题列表相同的行
 */
public class PhotoAlbumAdapter extends HotTopicAdapter {

	public PhotoAlbumAdapter(Context context, ArrayList<TopicInfo> topics) {
		super(context, topics);
	}
}
