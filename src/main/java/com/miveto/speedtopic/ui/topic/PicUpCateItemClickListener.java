/*
 * Returns the tapped category to the caller as a RESULT_OK result with cate_id and cate_name
 * extras, then finishes.
 */
package com.miveto.speedtopic.ui.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.miveto.speedtopic.ui.topic.adapter.TopicCate;

/**
 * 选中一个类别：把类别的 id 和名称（cate_id、cate_name）交回打开本页的页面
 */
class PicUpCateItemClickListener implements AdapterView.OnItemClickListener {

	private final PicUpTopicCateActivity activity;

	PicUpCateItemClickListener(PicUpTopicCateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes cateList directly, matching the adapter built from that list; this
		// holds only while the list has no header rows.
		TopicCate cate = activity.cateList.get(position);
		Intent data = new Intent();
		data.putExtra("cate_id", cate.id);
		data.putExtra("cate_name", cate.name);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
