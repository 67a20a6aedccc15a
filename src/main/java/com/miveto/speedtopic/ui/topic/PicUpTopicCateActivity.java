/*
 * Lets the user choose a topic category from a list filled from the server. onCreate reads the
 * server URL from the session, sets up the title and list, attaches PicUpCateItemClickListener,
 * and then loadCategories sends the topic_cate request with PicUpCateCallback, which is given this
 * activity.
 */
package com.miveto.speedtopic.ui.topic;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.a.a.c.f;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topic.adapter.TopicCate;
import com.miveto.speedtopic.util.SessionManager;

import java.util.ArrayList;

/**
 * 选择话题类别
 * 
 * */
public class PicUpTopicCateActivity extends BaseActivity {
	ListView listView;
	/**
	 * Starts empty and is not filled in this class; it is package-visible for code handed this
	 * activity.
	 */
	ArrayList<TopicCate> cateList = new ArrayList<TopicCate>();
	private String serverUrl;

	private SessionManager userSession;

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tvTopTitle);
		titleView.setText("选择话题类别");
		listView = (ListView) findViewById(R.id.listView);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new PicUpCateItemClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picup_topic_cate);

		// Must run before loadCategories, which reads the server URL, uid and token from this
		// session.
		userSession = SessionManager.getInstance(context); // session
		serverUrl = userSession.getServerUrl();
		initViews();
		bindListeners();

		// 从服务器获取分类列表
		loadCategories();
	}

	/**
	 * 从服务器获取分类列表
	 */
	private void loadCategories() {
		// The endpoint name is appended directly, with no separator added.
		String url = serverUrl + "topic_cate";
		f params = new f();
		params.a("uid", userSession.getUid());
		params.a("token", userSession.getToken());
		// The current time in milliseconds, so each request carries a different rt value.
		params.a("rt", "" + System.currentTimeMillis());
		a_2 client = new a_2();

		client.a(d.GET, url, params, new PicUpCateCallback(this));
	}

}
