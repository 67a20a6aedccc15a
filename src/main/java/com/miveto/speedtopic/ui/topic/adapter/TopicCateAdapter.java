/*
 * Lists topic categories with one text row each, using the inflater and item lookup from
 * BaseArrayAdapter.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.util.ArrayList;

/**
 * 话题类别列表：每行一个类别名
 */
public class TopicCateAdapter extends BaseArrayAdapter<TopicCate> {

	public TopicCateAdapter(Context context, ArrayList<TopicCate> cates) {
		super(context, cates);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given. The layout's root must itself be a TextView,
		// because the row is cast to TextView directly.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.simple_text_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position).name);
		return convertView;
	}
}
