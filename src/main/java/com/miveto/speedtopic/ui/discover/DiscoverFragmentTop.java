/*
 * Shows a ranked list of top users for one ranking type, with a loading footer under the list. The
 * adapter and first load wait until the fragment is first resumed, which isInited tracks. After
 * that, switchTop reloads the list for another type. Each load shows the footer and asks
 * UsersDiscoverAPI for that type. On the UI thread it then hides the footer and replaces the rows.
 */
package com.miveto.speedtopic.ui.discover;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.UsersDiscoverAPI;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragmentTop extends BaseFragment {
    private View mView;

    private RelativeLayout layoutEmpty;

    private ListView contentView;

    protected String offset = "";

    private TopUserAdapter topUserAdapter;
    private View loadingFooterView;

    /**
     * Current ranking type sent to the API; switchTop maps any value above 2 to 0.
     */
    private int type = 0;

    private boolean isInited = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.discover_fragment_top, container, false);

        initComponent();
        bindEvent();

        return mView;
    }

    private void initComponent() {
        contentView = (ListView) mView.findViewById(R.id.contentView);
        loadingFooterView = getActivity().getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        // The footer is non-selectable and stays in the list for good; loads only toggle its
        // visibility.
        contentView.addFooterView(loadingFooterView, null, false);
    }

    private void bindEvent() {
    }

    private void initWallList() {
        topUserAdapter = new TopUserAdapter(getActivity(), new ArrayList<User>());
        contentView.setAdapter(topUserAdapter);

        loadDatas(type, false);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

        // Only the first resume builds the adapter and loads; later resumes keep the rows already
        // shown.
        if (!isInited) {
            isInited = true;

            initWallList();
        }
    }

    public void switchTop(final int type) {
        int newType = type;

        // Values above 2 fall back to 0, so switchTop(5) loads type 0 while switchTop(2) loads
        // type 2; negative values pass through unchanged.
        if (type > 2)
            newType = 0;

        this.type = newType;

        loadDatas(newType, false);
    }

    private void loadDatas(final int type, final boolean isLoadMore) {
        loadingFooterView.setVisibility(View.VISIBLE);

        // The request takes only the type, with no offset, so each result is a whole list.
        UsersDiscoverAPI.topUsersOfType(type, new UsersDiscoverAPI.RequestUsersCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE rather than GONE, so the footer keeps its space below the
                            // list.
                            loadingFooterView.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCompletion(final List<User> users, String offset) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingFooterView.setVisibility(View.INVISIBLE);

                            // Every call in this class passes isLoadMore as false, so each result
                            // replaces the rows.
                            if (!isLoadMore) {
                                topUserAdapter.clear();
                            }

                            topUserAdapter.addAll(users);

                            if (!isLoadMore) {
                                // After a full replacement the list is told its old data is
                                // invalid, so it rebuilds its rows rather than updating them in
                                // place.
                                topUserAdapter.notifyDataSetInvalidated();
                            }
                        }
                    });
                }
            }
        });
    }
}
