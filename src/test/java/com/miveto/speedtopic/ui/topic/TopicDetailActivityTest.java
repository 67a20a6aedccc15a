/*
 * Robolectric tests for the topic detail screen. TopicUsers registers authors and readers on the
 * StandInServer and makes posts and comments there. Then a signed-in user opens the topic by id,
 * and the tests read the header, the comment list and the server's store. open waits until the
 * topic and its first page of comments have loaded. feed finds a post in the store, so each action
 * in the screen can be checked where the server keeps it.
 */
package com.miveto.speedtopic.ui.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.Screens;
import com.miveto.speedtopic.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.ensureStarted();
		Screens.newUser();
	}

	private static TopicDetailActivity open(int topicId) throws Exception {
		final TopicDetailActivity detail = Screens.start(TopicDetailActivity.class,
				new Intent().putExtra("key_topic_id", topicId));
		// A page holds at most 20 comments, so the wait is for min(comments, 20): 23 comments wait
		// for 20, a topic with none waits for 0.
		StandInServer.await(() -> detail.topic != null && detail.commentAdapter.getCount() >= Math.min(detail.topic.comments, 20));
		return detail;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the store's feeds by id one by one; null means no such post, which the delete test
	 * relies on.
	 */
	private static JSONObject feed(int id) throws Exception {
		JSONArray feeds = TopicUsers.store().getJSONArray("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			if (feeds.getJSONObject(i).getInt("id") == id) return feeds.getJSONObject(i);
		}
		return null;
	}

	@Test
	public void aTopicShowsItsAuthorTimeTextPicturesLikesAndCommentsAndLoadsMoreComments() throws Exception {
		TopicUsers author = TopicUsers.registered("阿明");
		int id = author.post("今天去爬山了", "1", "a.jpg", "b.jpg");
		// 23 comments are posted through the server's api before the reader opens the topic, so
		// the first page of 20 leaves 3 for the next page.
		for (int i = 1; i <= 23; i++) author.gn("comment_topic", "topic_id=" + id + "&content=c" + i);
		TopicUsers.registered("小红").signIn();

		TopicDetailActivity detail = open(id);
		// The header views are reached through the root view of a list child.
		View header = detail.listView.getChildAt(0).getRootView();
		assertEquals("阿明", text(header, R.id.tv_name));
		assertFalse(text(header, R.id.tv_time).isEmpty());
		assertEquals("今天去爬山了", text(header, R.id.tv_content));
		// With two pictures the second wrapper shows, while the third wrapper and the layout_img_2
		// slot stay hidden.
		assertEquals(View.VISIBLE, header.findViewById(R.id.layout_pic_wrap_2).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.layout_pic_wrap_3).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.layout_img_2).getVisibility());
		assertEquals("0", text(header, R.id.tv_loves));
		assertEquals("(23条)", text(header, R.id.tv_comment_title_count));
		assertEquals(20, detail.commentAdapter.getCount());

		// Pulling up at the end loads the next page: 20 + 3 = 23, and the last item is c23.
		TopicUsers.pull((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list), true);
		StandInServer.await(() -> detail.commentAdapter.getCount() == 23);
		assertEquals("c23", ((com.miveto.speedtopic.ui.topic.adapter.TopicComment) detail.commentAdapter.getItem(22)).content);
	}

	@Test
	public void aUserCommentsRepliesLikesAndReportsAnothersTopic() throws Exception {
		TopicUsers author = TopicUsers.registered("阿明");
		int id = author.post("周末去哪儿", "2");
		TopicUsers reader = TopicUsers.registered("小红").signIn();
		TopicDetailActivity detail = open(id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_msg_btn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.img_del_btn).getVisibility());

		EditText input = (EditText) detail.findViewById(R.id.et_input);
		input.setText("   ");
		detail.findViewById(R.id.tv_send).performClick(); // blank: nothing is sent
		input.setText("去海边");
		detail.findViewById(R.id.tv_send).performClick();
		// The count in the title going to (1条) shows that the comment reached the server and the
		// screen reloaded it.
		StandInServer.await(() -> "(1条)".equals(text(detail.listView, R.id.tv_comment_title_count)));

		// a tap on the comment replies to it
		ListView list = detail.listView;
		// Position 1 is the first comment, after the topic header at position 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("回复 小红：", input.getHint().toString());
		input.setText("好主意");
		detail.findViewById(R.id.tv_send).performClick();
		StandInServer.await(() -> detail.commentAdapter.getCount() == 2);
		// The reply is the second stored comment; reply_uid and uid are both the reader, since the
		// reader answered their own comment.
		JSONArray comments = feed(id).getJSONArray("comments");
		JSONObject reply = comments.getJSONObject(1);
		assertEquals("好主意", reply.getString("text"));
		assertEquals(reader.uid, reply.getString("reply_uid"));
		assertEquals(reader.uid, reply.getString("uid"));
		assertEquals("回复 小红：好主意", text(detail.commentAdapter.getView(1, null, list), R.id.tv_content));

		detail.findViewById(R.id.img_like_btn).performClick();
		StandInServer.await(() -> "1".equals(text(detail.listView, R.id.tv_loves)));
		assertEquals(reader.uid, feed(id).getJSONArray("likes").getString(0));

		detail.findViewById(R.id.layout_more_ctrl).performClick();
		Screens.tapInDialog("与本频道主题不相关");
		Screens.awaitToast("举报成功");
		JSONArray reports = TopicUsers.store().getJSONArray("reports");
		// The last report is taken, because the store may hold reports made earlier.
		JSONObject report = reports.getJSONObject(reports.length() - 1);
		assertEquals(String.valueOf(id), report.getString("target_id"));
		assertEquals("与本频道主题不相关", report.getString("reason"));
	}

	@Test
	public void aCommentSentHereShowsOnceAfterLoadingMore() throws Exception {
		int id = TopicUsers.registered("阿明").post("周末去哪儿", "2");
		TopicUsers.registered("小红").signIn();
		TopicDetailActivity detail = open(id);
		((EditText) detail.findViewById(R.id.et_input)).setText("去海边");
		detail.findViewById(R.id.tv_send).performClick();
		StandInServer.await(() -> detail.commentAdapter.getCount() == 1);

		// The comment sent here is already in the list, so the next page must not add it again:
		// the toast says there is no more and the count stays 1.
		TopicUsers.pull(detail.pullRefreshList, true);
		Screens.awaitToast("没有更多了");
		assertEquals(1, detail.commentAdapter.getCount());
	}

	@Test
	public void anAuthorDeletesTheirOwnTopic() throws Exception {
		TopicUsers author = TopicUsers.registered("阿明").signIn();
		int id = author.post("要删掉的", "1");
		TopicDetailActivity detail = open(id);
		// The author sees the delete button but not the message button, the reverse of what a
		// reader sees.
		assertEquals(View.GONE, detail.findViewById(R.id.img_msg_btn).getVisibility());

		detail.findViewById(R.id.img_del_btn).performClick();
		Screens.awaitToast("删除成功");
		assertTrue(detail.isFinishing());
		assertEquals(null, feed(id));
		// a deleted topic no longer opens
		Screens.start(TopicDetailActivity.class, new Intent().putExtra("key_topic_id", id));
		// Opening the deleted topic again ends in the load-failure toast.
		Screens.awaitToast("加载失败，请重试");
	}
}
