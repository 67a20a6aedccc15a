/*
 * A long press on a comment hands its index to the activity's onReplySlot and consumes the event.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按一条评论
 */
class CommentLongClickListener implements AdapterView.OnItemLongClickListener {

	private final TopicDetailActivity activity;

	CommentLongClickListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so index 0 is the first comment; with one header, position 3
		// becomes 2.
		activity.onReplySlot(position - activity.listView.getHeaderViewsCount());
		return true;
	}
}
