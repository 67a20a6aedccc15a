/*
 * Shows the topics of one TopicsType as a paged list that loads more when scrolled to its footer
 * and opens a topic's feeds on tap. The type travels through the application's tempData map:
 * createIntent stores it, onCreate takes and removes it, and onSaveInstanceState keeps it for a
 * recreated activity. The first page loads from onCreate. loadDatas shares the offset cursor and
 * the isLoading flag with the scroll listener.
 */
package com.miveto.speedtopic.ui.topics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topics.adapters.TopicAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity {

    private View loadingFooterView;

    private ListView contentView;
    private TopicAdapter topicAdapter;
    protected String offset = "";
    private boolean isLoading = false;

    private static final String KEY_TYPE = "key_type";
    private TopicsAPI.TopicsType topicsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topics_activity_topic_list);

        // Removing the entry means each stored type is read by a single onCreate.
        if (MfApplication.getApplication().tempData.containsKey(KEY_TYPE)) {
            topicsType = (TopicsAPI.TopicsType) MfApplication.getApplication().tempData.get(KEY_TYPE);
            MfApplication.getApplication().tempData.remove(KEY_TYPE);
        }
        // A recreated activity takes the type it saved in onSaveInstanceState.
        if (topicsType == null && savedInstanceState != null) {
            topicsType = (TopicsAPI.TopicsType) savedInstanceState.getSerializable(KEY_TYPE);
        }

        // Without a type the activity closes at once.
        if (topicsType == null) {
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initComponent();
            initWallList();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_TYPE, topicsType);
    }

    /**
     * The intent carries no extras, and the type waits in the shared tempData map. If createIntent
     * runs twice before the activity starts, the later type is the one used.
     */
    public static Intent createIntent(Context context, TopicsAPI.TopicsType topicsType) {
        Intent intent = new Intent(context, TopicListActivity.class);
        MfApplication.getApplication().tempData.put(KEY_TYPE, topicsType);
        return intent;
    }

    private void initComponent() {
        initNavgationBar();
        tvNavTitle.setText(this.topicsType.title());

        contentView = (ListView) findViewById(R.id.content_view);
        // add load more
        loadingFooterView = getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        // The footer is not selectable and is counted in getCount, so it is the last row the
        // scroll listener looks for.
        contentView.addFooterView(loadingFooterView, null, false);

        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Asks for the next page when the scroll state changes while the footer row is
                // visible.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    loadDatas(true);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Topic topic = (Topic) adapterView.getItemAtPosition(position);
                startActivity(TopicFeedsActivity.createIntent(context, topic));
            }
        });
    }

    private void initWallList() {
        topicAdapter = new TopicAdapter(getActivity(), new ArrayList<Topic>());
        contentView.setAdapter(topicAdapter);

        loadDatas(false);
    }

    private void loadDatas(final boolean isLoadMore) {
        // A load-more is skipped while the first page or another load-more is in flight.
        if (isLoadMore && isLoading) {
            return;
        }
        isLoading = true;
        // The cursor is cleared before sending here. A failed first load therefore leaves it
        // empty, and the next load-more asks for the first page again.
        if (!isLoadMore) {
            offset = "";
        }

        loadingFooterView.setVisibility(View.VISIBLE);
        // Only initWallList starts a full reload in this class, so the responses need no staleness
        // check. Both callbacks move to the UI thread before changing views.
        TopicsAPI.topicsOfType(topicsType, offset, 0, new TopicsAPI.RequestTopicsCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                TopicListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        loadingFooterView.setVisibility(View.INVISIBLE);
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCompletion(final List<Topic> topics, final String newOffset) {
                TopicListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        loadingFooterView.setVisibility(View.INVISIBLE);

                        // newOffset becomes the cursor for the next load-more. A full reload
                        // clears the adapter first, so the first page replaces whatever was shown.
                        offset = newOffset;
                        if (!isLoadMore) {
                            topicAdapter.clear();
                        }
                        topicAdapter.addAll(topics);
                    }
                });
            }
        });
    }
}
