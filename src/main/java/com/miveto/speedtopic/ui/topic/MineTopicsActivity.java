/*
 * Lists the user's own topics from the API's my_topics path in a pull-to-refresh list, paged by an
 * offset string. loadTopics clears the offset, starts a fresh query and passes forRefresh to
 * TopicsLoadCallback. loadMore sends whatever offset currently holds, with TopicsLoadMoreCallback.
 * onCreate sets serverUrl and builds the views before the first loadTopics(false).
 */
package com.miveto.speedtopic.ui.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topic.adapter.MineTopicAdapter;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;

public class MineTopicsActivity extends BaseActivity {
    ListView listView;
    MineTopicAdapter adapter;
    PullToRefreshListView refreshList;
    private View emptyView;

    /**
     * Paging value sent as the offset query parameter. loadTopics resets it to an empty string,
     * while loadMore sends it as it stands.
     */
    String offset;
    private SessionManager sessionManager;
    private String serverUrl;

    /** 加载更多话题数据 */
    final void loadMore() {
        String url = serverUrl + "my_topics";
        RequestParams params = new RequestParams();
        params.addCommonQueryParams(context);
        params.addQueryParam("offset", offset);

        new com.a.a.a_2().a(com.a.a.c.b.d.GET, url, params,
                new TopicsLoadMoreCallback(this));
    }

    /** 初始化数据加载 */
    final void loadTopics(final boolean forRefresh) {
        // Reset before the request is built, so an initial load and a pull-down refresh both skip
        // the last loaded offset rather than continuing from it.
        offset = "";
        String url = serverUrl + "my_topics";
        RequestParams params = new RequestParams();
        params.addCommonQueryParams(context);
        params.addQueryParam("offset", offset);

        new com.a.a.a_2().a(com.a.a.c.b.d.GET, url, params,
                new TopicsLoadCallback(this, forRefresh));
    }

    /** 初始化活动视图 */
    private void initViews() {
        // 设置头部
        TextView headerTitle = (TextView) findViewById(R.id.tvTopTitle);
        headerTitle.setText("我发布的");
        ImageView btnPublish = (ImageView) this.findViewById(R.id.btn_publish);
        btnPublish.setVisibility(View.GONE);

        // 话题列表视图设置
        refreshList = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        // getLoadingLayoutProxy(false, true) targets only the end (pull-up) loading layout. These
        // labels therefore change the load-more footer and leave the pull-down header as it is.
        refreshList.getLoadingLayoutProxy(false, true)
                .setPullLabel("查看更多");
        refreshList.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("疯狂加载中...");
        refreshList.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载");
        refreshList.setOnRefreshListener(
                new TopicsRefreshListener(this));
        listView = refreshList.getRefreshableView();
        // Registered so that long presses on list items open a context menu.
        registerForContextMenu(listView);

        emptyView = findViewById(R.id.layout_empty);
    }

    /** 初始化监听者 */
    private  void initListeners() {
        // 头部返回和话题列表点击监听
        findViewById(R.id.ivTopLeftImg).setOnClickListener(
                new TopicsBackListener(this));
        listView.setOnItemClickListener(
                new TopicItemClickListener(this));
    }

    /** 初始化变量，活动视图和获取数据 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);

        // 获取缓存数据
        sessionManager = SessionManager.getInstance(context);
        serverUrl = sessionManager.getApiUrl();

        // 初始化活动视图
        initViews();
        initListeners();

        // 初始化话题查询
        loadTopics(false);
    }
}
