/*
 * Fragment that shows the topic categories from the server in a list. onCreateView inflates the
 * layout, takes the host activity as context, reads the server URL from the session, attaches
 * CateItemClickListener, and calls loadCategories, which sends the topic_cate request with uid,
 * token and a time value, handing CateListCallback this fragment. The steps run each time the view
 * is created, so each new view issues a new request.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.a.a.c.f;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.topic.adapter.TopicCateAdapter;
import com.miveto.speedtopic.util.SessionManager;

public class TopicFragmentCate extends Fragment {
	static final String TAG = TopicFragmentCate.class.getSimpleName();

	public static boolean loaded = false;

	ListView listView;
	TopicCateAdapter cateAdapter;

	private SessionManager userSession;
	private String serverUrl;

	private View rootView;
	Context context;

	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.listView);
	}

	private void bindListeners() {
		listView.setOnItemClickListener(new CateItemClickListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fragment_topic_cate, container,
				false);
		// Set before the session lookup, which needs it, and kept for code given this fragment.
		context = getActivity();
		userSession = SessionManager.getInstance(context);
		serverUrl = userSession.getServerUrl();
		initViews();
		bindListeners();
		// 加载分类列表
		loadCategories();

		return rootView;
	}

	/**
	 * 加载话题分类
	 * */
	private void loadCategories() {
		// Endpoint name appended directly to the base URL, with no separator added.
		String url = serverUrl + "topic_cate";
		f params = new f();
		params.a("uid", userSession.getUid());
		params.a("token", userSession.getToken());
		// Current time in milliseconds, giving each request a different rt value.
		params.a("rt", "" + System.currentTimeMillis());

		a_2 client = new a_2();
		client.a(d.GET, url, params,
				new CateListCallback(this));
	}
}
