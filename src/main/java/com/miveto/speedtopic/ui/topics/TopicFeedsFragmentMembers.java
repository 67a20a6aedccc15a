/*
 * Lists the users who follow a topic in a pull-to-refresh ListView with a loading footer and
 * paging on scroll. The first onFragmentResume builds an empty SimpleUserAdapter and requests the
 * first page. Later refreshes restart from the first page, and reaching the footer fetches the
 * next one. loadDatas serves both paths through a shared isLoading flag and offset cursor,
 * applying results on the UI thread. Tapping a user opens that user's profile by id.
 */
package com.miveto.speedtopic.ui.topics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.TopicsAPI;
import com.miveto.speedtopic.helpers.serviceapis.UsersDiscoverAPI;
import com.miveto.speedtopic.realms.Topic;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.adapters.SimpleUserAdapter;
import com.miveto.speedtopic.ui.base.BaseFragment;
import com.miveto.speedtopic.ui.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TopicFeedsFragmentMembers extends BaseFragment {
    private View mView;
    private MultiSwipeRefreshLayout refreshView;
    private ListView contentView;
    private View layoutEmpty;
    private TextView tvEmpty;
    private View loadingFooterView;

    /**
     * Assigned by the hosting activity before attachment; loadDatas returns without a request
     * while it is null.
     */
    public Topic topic;

    private SimpleUserAdapter userAdapter;
    /**
     * Server-issued cursor for the next page of members; empty means start from the first page.
     */
    protected String offset = "";
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mView = inflater.inflate(R.layout.topic_feeds_fragment_feeds, container, false);
        this.initComponent();
        return this.mView;
    }

    private void initComponent() {
        this.refreshView = (MultiSwipeRefreshLayout) this.mView.findViewById(R.id.refresh_view);
        this.contentView = (ListView) this.mView.findViewById(R.id.content_view);
        // The footer goes in before the adapter is set in initWallList, as older ListView versions
        // require. Marking it not selectable means a tap on it never reaches the item click
        // listener.
        this.loadingFooterView = this.getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        this.contentView.addFooterView(this.loadingFooterView, null, false);

        this.layoutEmpty = this.mView.findViewById(R.id.layout_empty);
        this.tvEmpty = (TextView) this.layoutEmpty.findViewById(R.id.tv_empty);
        this.tvEmpty.setText("当前还没有关注此话题的他她");
        // Shown in place of the rows while the adapter holds no users, including before the first
        // page arrives.
        this.contentView.setEmptyView(this.layoutEmpty);

        this.refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TopicFeedsFragmentMembers.this.loadDatas(false);
            }
        });
        this.contentView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The count includes the footer, so reaching the footer triggers a load-more. The
                // check runs on every scroll state change, and repeats are dropped in loadDatas
                // while isLoading is set.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    TopicFeedsFragmentMembers.this.loadDatas(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        this.contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the adapter, so the cast holds for every row; the profile is
                // opened by the user's id alone.
                User user = (User) parent.getItemAtPosition(position);
                TopicFeedsFragmentMembers.this.startActivity(ProfileActivity.createIntent(TopicFeedsFragmentMembers.this.getContext(), user.realmGet$userID()));
            }
        });
    }

    /**
     * Builds the adapter over an empty list and requests the first page; it is called once,
     * guarded by isInited.
     */
    private void initWallList() {
        ArrayList<User> userList = new ArrayList<>();
        this.userAdapter = new SimpleUserAdapter(this.getContext(), userList);
        this.contentView.setAdapter(this.userAdapter);
        this.loadDatas(false);
    }

    /**
     * Lets the first onFragmentResume run initWallList while later resumes keep the list as it is.
     */
    private boolean isInited = false;

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (!this.isInited) {
            this.isInited = true;
            this.initWallList();
        }
    }

    private void loadDatas(final boolean isLoadMore) {
        if (this.topic != null) {
            // A load-more is skipped while a refresh or another load-more is in flight.
            if (isLoadMore && this.isLoading) {
                return;
            }
            // Refreshes ignore this flag, so overlapping refreshes each replace the list and the
            // last response to arrive decides its contents.
            this.isLoading = true;
            // Pull-to-refresh asks for the first page. Load-more continues from the stored cursor.
            // offset itself changes only when a page arrives, so a failed refresh keeps it.
            final String requestOffset = isLoadMore ? this.offset : "";
            this.loadingFooterView.setVisibility(View.VISIBLE);
            TopicsAPI.membersOfTopic(this.topic.realmGet$id(), requestOffset, new UsersDiscoverAPI.RequestUsersCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError reqError) {
                    // A null activity means the fragment is detached, so the response is not
                    // applied.
                    if (TopicFeedsFragmentMembers.this.getActivity() != null) {
                        TopicFeedsFragmentMembers.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TopicFeedsFragmentMembers.this.isLoading = false;
                                TopicFeedsFragmentMembers.this.loadingFooterView.setVisibility(View.INVISIBLE);
                                TopicFeedsFragmentMembers.this.refreshView.setRefreshing(false);
                                Toast.makeText(TopicFeedsFragmentMembers.this.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                @Override
                public void onCompletion(final List<User> items, final String newOffset) {
                    if (TopicFeedsFragmentMembers.this.getActivity() != null) {
                        TopicFeedsFragmentMembers.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A load-more sent before a refresh that has since arrived is stale.
                                if (isLoadMore && !requestOffset.equals(TopicFeedsFragmentMembers.this.offset)) {
                                    return;
                                }
                                TopicFeedsFragmentMembers.this.isLoading = false;
                                TopicFeedsFragmentMembers.this.loadingFooterView.setVisibility(View.INVISIBLE);
                                TopicFeedsFragmentMembers.this.refreshView.setRefreshing(false);
                                // Only a successful page moves the cursor; after a refresh it is
                                // whatever the first page returned.
                                TopicFeedsFragmentMembers.this.offset = newOffset;
                                // A refresh empties the adapter first so the list shows only the
                                // fresh first page; a load-more adds after the existing users.
                                if (!isLoadMore) {
                                    userAdapter.clear();
                                }
                                TopicFeedsFragmentMembers.this.userAdapter.addAll(items);
                            }
                        });
                    }
                }
            });
        }
    }
}
