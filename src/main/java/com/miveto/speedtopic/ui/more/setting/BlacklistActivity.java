/*
 * Lists the blocked users page by page and lets a long press unblock one. onCreate builds the
 * navigation bar and loading footer, then initListView sets an empty adapter and loads the first
 * page from UserMoreAPI.blockList using the offset cursor. A fresh load replaces the adapter with
 * a new one holding the parsed users, while a load-more appends to it. When the user confirms the
 * dialog, unBlockUserWithUserID is called. On success the row at the pressed position is removed,
 * and the stored Realm user is set to the Stranger friend state.
 */
package com.miveto.speedtopic.ui.more.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.serviceapis.UserMoreAPI;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.ui.adapters.SimpleUserAdapter;
import com.miveto.speedtopic.ui.base.BaseActivity;

import java.util.ArrayList;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 黑名单
 */
public class BlacklistActivity extends BaseActivity {

	private ListView listView;
	private SimpleUserAdapter adapter;
	/**
	 * Shown during a request; on both outcomes it turns INVISIBLE, which keeps its space at the
	 * end of the list.
	 */
	private View loadingFooterView;
	/**
	 * Paging cursor taken from the last response; loadDatas(false) resets it to empty for the
	 * first page.
	 */
	private String offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);

		initComponent();
		bindEvent();
		initListView();
	}

	private void initComponent() {
		initNavgationBar();
		tvNavTitle.setText("黑名单");

		listView = (ListView) findViewById(R.id.listView);
		loadingFooterView = getLayoutInflater().inflate(
				R.layout.layout_common_loading, null);
		listView.addFooterView(loadingFooterView, null, false);
	}

	private void bindEvent() {
		ivNavLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BlacklistActivity.this.finish();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, final int index, long id) {
				// The footer is not selectable, so the pressed item is a User from the adapter.
				final User user = (User) parent.getItemAtPosition(index);
				new AlertDialog.Builder(context).setMessage("确定要解除黑名单?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position is captured when the dialog opens and is used after the
						// server replies to remove that row.
						unblockUser(user.realmGet$userID(), index);
					}
				}).setNegativeButton(R.string.cancel, null).show();
				
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	private void initListView() {
		adapter = new SimpleUserAdapter(context, new ArrayList<User>());
		listView.setAdapter(adapter);
		loadDatas(false);
	}

	private void loadDatas(final boolean isLoadMore) {
		if (!isLoadMore) {
			// Only a fresh load resets the cursor; a load-more keeps the cursor from the previous
			// response.
			offset = "";
		}
		loadingFooterView.setVisibility(View.VISIBLE);
		UserMoreAPI.blockList(offset, new ApiRequest.RequestCallBack() {
			@Override
			public void onSuccess(final JSONObject data) {
				runOnUiThread(new Runnable() {
					public void run() {
						loadingFooterView.setVisibility(View.INVISIBLE);
						offset = data.optString("offset");
						JSONArray results = data.optJSONArray("results");
						
						// When results are missing or empty, the list is left as it was, even on a
						// fresh load.
						if (null != results && results.length() > 0) {
							int length = results.length();
							ArrayList<User> itemArray = new ArrayList<User>();
							for (int i = 0; i < length; i++) {
								JSONObject jObj = results.optJSONObject(i);
								User item = User.parse(jObj);
								itemArray.add(item);
							}
							if (isLoadMore) {
								adapter.addAll(itemArray);
							} else {
								// A fresh load swaps in a new adapter instead of clearing the old
								// one, and the field is reassigned so later addAll and remove
								// calls act on the list being shown.
								adapter = new SimpleUserAdapter(context,
										itemArray);
								listView.setAdapter(adapter);
							}
						}
					}
				});
			}

			@Override
			public void onFailure(ApiRequest.RequestError error) {
				runOnUiThread(new Runnable() {
					public void run() {
						loadingFooterView.setVisibility(View.INVISIBLE);
						Toast.makeText(context, R.string.http_failure,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	private void unblockUser( final String userID, final int index ){
		UserMoreAPI.unBlockUserWithUserID(userID, new ApiRequest.RequestCallBack() {
			@Override
			public void onSuccess(final JSONObject data) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The row is removed only after the server confirms, so a failed unblock
						// leaves the list unchanged.
						adapter.remove(index);

						// The stored friend state becomes Stranger, as ChatActivity's unblock does,
						// so the user's messages get through again.
						Realm realm = Realm.getDefaultInstance();
						// This Realm instance belongs to this block and is closed below whether or
						// not the user is stored locally.
						User realmUser = UserHelper.userWithUserID(userID, realm);
						if (realmUser != null) {
							// Realm only accepts writes inside a transaction, so the state change
							// is wrapped in begin and commit.
							realm.beginTransaction();
							realmUser.realmSet$friendState(User.UserFriendState.Stranger.rawValue());
							realm.commitTransaction();
						}
						realm.close();
					}
				});
			}

			// On failure nothing happens: the row stays and no message is shown.
			@Override
			public void onFailure(ApiRequest.RequestError error) {
				
			}
		});
	}
}
