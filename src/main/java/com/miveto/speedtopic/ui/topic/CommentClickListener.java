/*
 * Tapping a comment makes it the reply target: its id goes into replyId, the input hint names the
 * commenter, and the input takes focus.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;
import android.widget.AdapterView;

import com.miveto.speedtopic.ui.topic.adapter.TopicComment;

/**
 * 点一条评论：回复它，输入框提示被回复者
 */
class CommentClickListener implements AdapterView.OnItemClickListener {

	private final TopicDetailActivity activity;

	CommentClickListener(TopicDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicComment comment = (TopicComment) parent.getItemAtPosition(position);
		// replyId stays set until a comment is sent or the topic itself is tapped, both of which
		// reset it to 0.
		activity.replyId = comment.id;
		activity.inputEdit.setHint("回复 " + comment.user.nickname + "：");
		activity.inputEdit.requestFocus();
	}
}
