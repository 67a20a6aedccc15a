/*
 * Runs a screen for finding users to add: a recommendation area shows first, and focusing the
 * search box switches to a search layout. Each text change or search key press sends the trimmed
 * text to UsersAPI.searchUsersByQ. The reply is parsed into User items and shown through a
 * ContactsAdapter, and scrolling to the last row asks for the next page using the offset the
 * server returned. pageState, keyword, searchOffset and loadingMore are shared by the listeners
 * and by the request callbacks, which touch them only inside runOnUiThread. Cancel and back reset
 * everything to the recommendation state, and any reply whose keyword no longer matches is
 * discarded.
 */
package com.miveto.speedtopic.ui.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.UsersAPI;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.adapters.ContactsAdapter;
import com.miveto.speedtopic.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity {

    //页面状态
    private int pageState = 1;
    private EditText edt_input;
    private TextView tv_search_cancel_btn;
    private LinearLayout layout_user_recommend;
    private LinearLayout layout_user_search;
    private ImageView img_type_text;
    private ImageView img_type_image;
    private ImageView img_type_audio;

    private LinearLayout layout_user_search_result;
    private RelativeLayout layout_search_empty;
    private ListView listview_search;
    private ContactsAdapter contactsAdapter;

    /**
     * Trimmed text of the last new search. It is cleared on cancel and back, so any reply still
     * pending no longer matches it.
     */
    private String keyword;
    /**
     * Paging cursor taken from the last reply's "offset". It is reset to "" for each new search
     * and sent with every load-more request.
     */
    private String searchOffset;
    /**
     * True while a load-more request is in flight, and cleared when its reply or failure reaches
     * the UI thread.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friend_width_search);

        initComponent();
        bindEvent();
        initKindWall();
    }

    private void initComponent(){
        //search part
        edt_input = (EditText)findViewById(R.id.edt_input);
        tv_search_cancel_btn = (TextView) findViewById(R.id.tv_search_cancel_btn);
        layout_user_recommend = (LinearLayout)findViewById(R.id.layout_user_recommend);
        layout_user_search = (LinearLayout)findViewById(R.id.layout_user_search);

        //key words layout
        layout_user_search_result = (LinearLayout)findViewById(R.id.layout_user_search_result);
        layout_search_empty = (RelativeLayout) findViewById(R.id.layout_search_empty);
        listview_search = (ListView) findViewById(R.id.listView);

    }

    private void bindEvent(){
        edt_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus from state 1 or state 3 shows the search layout; coming from state
                // 3, this hides the current results.
                if(hasFocus){
                    if(pageState != 2){
                        switchPageState(2);
                    }
                }
            }
        });
        tv_search_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPageState(1);
                // Clearing the text fires the text watcher, whose search(false) returns at once
                // because the keyword is empty.
                edt_input.setText("");
                // With keyword empty, a reply still in flight fails the keyword check in onSuccess
                // and is dropped.
                keyword = "";
                edt_input.clearFocus();
                // Moving focus elsewhere lets a later tap on the box gain focus again, which fires
                // onFocusChange and returns the screen to state 2.
                layout_user_recommend.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_input.getWindowToken(), 0);
            }
        });
        edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new search. Earlier requests are not cancelled; their
                // replies are filtered out by the keyword check in onSuccess.
                search(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_input.getWindowToken(), 0);

                    search(false);
                }
                // Returns true for every action id, so the editor's own handling of any action is
                // skipped.
                return true;
            }
        });

        listview_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the ContactsAdapter built in search, so each item is a User.
                User user = (User)parent.getItemAtPosition(position);

                startActivity(ProfileActivity.createIntent(AddFriendActivity.this.context, user.realmGet$userID()));
            }
        });
        listview_search.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Runs on each scroll state change, not on every frame. When the final row is
                // visible, the next page is requested, and search(true) ignores the call while a
                // load-more is already pending.
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    search(true);
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back leaves search mode first; only in state 1 does the press reach the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && pageState != 1){
            switchPageState(1);
            edt_input.setText("");
            keyword = "";
            edt_input.clearFocus();
            layout_user_recommend.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt_input.getWindowToken(),0);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 页面状态切换
     * @param state  状态值
     */
    private void switchPageState(int state){
        this.pageState = state;
        // The default branch matches state 1, so an unknown value shows recommendations while
        // pageState keeps that unknown value.
        switch (state){
            case 1:{
                tv_search_cancel_btn.setVisibility(View.GONE);
                layout_user_search.setVisibility(View.GONE);
                layout_user_search_result.setVisibility(View.GONE);
                layout_user_recommend.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                layout_user_search_result.setVisibility(View.GONE);
                layout_user_recommend.setVisibility(View.GONE);

                layout_user_search.setVisibility(View.VISIBLE);
                tv_search_cancel_btn.setVisibility(View.VISIBLE);

                break;
            }
            case 3:{
                layout_user_recommend.setVisibility(View.GONE);
                layout_user_search.setVisibility(View.GONE);

                layout_user_search_result.setVisibility(View.VISIBLE);
                tv_search_cancel_btn.setVisibility(View.VISIBLE);
                break;
            }
            default:{
                tv_search_cancel_btn.setVisibility(View.GONE);
                layout_user_search.setVisibility(View.GONE);
                layout_user_search_result.setVisibility(View.GONE);
                layout_user_recommend.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initKindWall(){

    }

    /**
     * Starts a new search when isLoadMore is false, or fetches the next page for the current
     * keyword when it is true. For example, typing "ab" sends offset "" with "ab". A reply
     * carrying offset X and three users shows them in state 3. Scrolling to the end then sends X
     * with "ab" and appends the next users.
     */
    private void search(final boolean isLoadMore){
        if(!isLoadMore){
            searchOffset = "";
            keyword = edt_input.getText().toString().trim();

            // An empty or all-space box sends no request and leaves the current view as it is.
            if("".equals(keyword)){
                return;
            }
        }else if(loadingMore){
            // One page at a time, so the same page is not asked for and added twice.
            return;
        }
        // A new search sets this to false, so it never blocks later load-more calls; a load-more
        // sets it to true.
        loadingMore = isLoadMore;
        // Captured here so the reply can be compared with the value keyword holds when that reply
        // arrives.
        final String searchKeyword = keyword;

        UsersAPI.searchUsersByQ(searchOffset, keyword, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    // Also cleared on failure, so scrolling to the end again retries the same
                    // offset.
                    loadingMore = false;
                    Toast.makeText(context, R.string.http_failure, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onSuccess(final JSONObject data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingMore = false;
                        // A reply for an older keyword, or one after cancel or back, is dropped.
                        if(!TextUtils.equals(searchKeyword, keyword)){
                            return;
                        }
                        // Stored before the results are checked. optString gives "" when the key
                        // is absent.
                        searchOffset = data.optString("offset");
                        JSONArray results = data.optJSONArray("results");
                        if(null != results && results.length() > 0){
                            int length = results.length();
                            ArrayList<User> itemArray = new ArrayList<>();

                            for (int i = 0; i < length; i++){
                                JSONObject jObj = results.optJSONObject(i);
                                // Null entries, empty entries and any entry User.parse turns into
                                // null are all skipped, so the list can be shorter than results.
                                if(null != jObj && jObj.length() > 0){
                                    User user = User.parse(jObj);
                                    if(user != null){
                                        itemArray.add(user);
                                    }
                                }
                            }

                            if(isLoadMore){
                                // Rows of a later page are appended to the adapter that the first
                                // page built.
                                contactsAdapter.addAll(itemArray);
                            }else{
                                // A new search replaces the adapter instead of clearing the old
                                // one.
                                contactsAdapter = new ContactsAdapter(context,itemArray);
                                listview_search.setAdapter(contactsAdapter);
                                listview_search.setVisibility(View.VISIBLE);
                                layout_search_empty.setVisibility(View.GONE);
                                switchPageState(3);
                            }
                        }else{
                            // An empty first page shows the empty view in state 3; an empty later
                            // page changes nothing.
                            if(!isLoadMore){
                                listview_search.setVisibility(View.GONE);
                                layout_search_empty.setVisibility(View.VISIBLE);
                                switchPageState(3);
                            }
                        }
                    }
                });

            }
        });

    }

}
