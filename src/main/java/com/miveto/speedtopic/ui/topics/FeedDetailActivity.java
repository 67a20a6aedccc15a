/*
 * Shows one feed with its comments and lets the user comment, reply, like, report, delete the feed
 * or open an image. createIntent stores the feed in the application's tempData, and onCreate reads
 * it back from there, not from the intent extra. onCreate builds the list header from the feed,
 * loads the first comment page, then marks the feed's conversation as read. Comments are paged by
 * the offset cursor: a pull-down fetches the next older page and inserts it above the existing
 * rows, while a newly sent comment is appended at the bottom. replyID is shared by the comment
 * click handler, resetReply and commentAction, which sends it with each new comment.
 */
package com.miveto.speedtopic.ui.topics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.serviceapis.FeedsConversationAPI;
import com.miveto.speedtopic.helpers.serviceapis.FeedsMoreAPI;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.FeedConversationHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topics.adapters.CommentAdapter;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedBaseCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageFiveCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageFourCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageOneCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageSixCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageThreeCell;
import com.miveto.speedtopic.ui.topics.adapters.viewholders.FeedImageTwoCell;
import com.miveto.speedtopic.ui.topics.models.FeedComment;
import com.miveto.speedtopic.ui.widget.LoadingProgress;
import com.miveto.speedtopic.ui.widget.PhotoPopupWindow;
import com.miveto.speedtopic.ui.widget.photoview.Info;
import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_FEED_ID = "key_feed_id";

    private LinearLayout headerView;
    private SwipeRefreshLayout refreshView;
    private ListView contentView;
    private View loadingFooterView;
    private RelativeLayout layoutEmpty;
    private EditText etInput;
    private TextView tvSend;

    private Feed feed;

    /**
     * Paging cursor. An empty string requests the first page. It is replaced after every
     * successful load, and is null once a page comes without one (no older page).
     */
    private String offset = "";
    /**
     * Id of the comment the next sent comment replies to. It is null until a comment is tapped and
     * an empty string after resetReply, and either value goes to sendFeedCommentText unchanged.
     */
    private String replyID;

    private CommentAdapter commentAdapter;

    /**
     * Puts the whole feed under the "feed" key of the application's tempData, which is where
     * onCreate looks for it. Only the feed id travels in the intent.
     */
    public static Intent createIntent(Context context, Feed feed) {

        MfApplication.getApplication().tempData.put("feed", feed);

        Intent intent = new Intent(context, FeedDetailActivity.class);
        intent.putExtra(KEY_FEED_ID, feed.feedID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeds_activity_feeddetail);

        // If nothing is stored under "feed", the screen shows a toast and closes before any view
        // or list is set up.
        feed = (Feed) MfApplication.getApplication().tempData.get("feed");
        if (feed == null) {
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Order matters: initComponent creates contentView and the loading footer, which
            // initWallList and loadDatas then use.
            initComponent();
            initWallList();
            markAsRead();
        }
    }

    private void initComponent() {
        initNavgationBar();

        refreshView = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        contentView = (ListView) findViewById(R.id.content_view);
        loadingFooterView = getLayoutInflater().inflate(R.layout.layout_common_loading, null);
        // Footer and header are added as not selectable, so taps on them never reach the item
        // click listener, which casts every clicked item to FeedComment.
        contentView.addFooterView(loadingFooterView, null, false);

        // initFeed has to run before addHeaderView because it is the method that creates
        // headerView.
        initFeed();
        contentView.addHeaderView(headerView, null, false);

        etInput = (EditText) findViewById(R.id.et_input);
        tvSend = (TextView) findViewById(R.id.tv_send);

        ivNavLeft.setOnClickListener(this);
        tvSend.setOnClickListener(this);

        // Tapping the feed header drops any pending reply target.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetReply();
            }
        });

        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A tapped comment becomes the reply target: the hint shows its author's nickname,
                // and its id goes with the next sent comment.
                FeedComment comment = (FeedComment) adapterView.getItemAtPosition(position);

                etInput.setHint("回复：" + comment.creator.nickname);
                replyID = comment.id;
            }
        });

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down here fetches older comments, not a fresh first page. With offset
                // null there is nothing older, so the spinner is just stopped.
                if (offset != null) {
                    loadDatas(true);
                } else {
                    refreshView.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Picks a layout and cell class from the feed kind. Image feeds are split further by
     * attachment count: there is one layout for each count from 1 to 6, and 0 or more than 6 fall
     * back to the text layout. For example, 4 attachments give feed_item_image_four with
     * FeedImageFourCell. Text and URL share the text layout, and video, audio and location use
     * FeedBaseCell with their own layouts.
     */
    private void initFeed() {

        Feed.FeedKind feedKind = Feed.FeedKind.parse(feed.kind);

        View currentView = null;

        LayoutInflater inflater = getLayoutInflater();

        // One listener instance is given to whichever cell is built, so the cell's taps are
        // handled by this activity.
        ActionListener actionListener = new ActionListener();

        if (feedKind != null) {

            switch (feedKind) {

                case Text:

                    currentView = getLayoutInflater().inflate(R.layout.feed_item_text, null);

                    FeedBaseCell textCell = new FeedBaseCell(currentView);
                    textCell.assign(context, feed, actionListener);

                    break;

                case URL:

                    currentView = getLayoutInflater().inflate(R.layout.feed_item_text, null);

                    FeedBaseCell urlCell = new FeedBaseCell(currentView);
                    urlCell.assign(context, feed, actionListener);

                    break;

                case Image:

                    switch (feed.imageAttachments.size()) {

                        case 0:

                            currentView = getLayoutInflater().inflate(R.layout.feed_item_text, null);

                            FeedBaseCell cell0 = new FeedBaseCell(currentView);
                            cell0.assign(context, feed, actionListener);

                            break;

                        case 1:

                            currentView = inflater.inflate(R.layout.feed_item_image_one, null);

                            FeedImageOneCell cell1 = new FeedImageOneCell(currentView);
                            cell1.assign(context, feed, actionListener);

                            break;

                        case 2:

                            currentView = inflater.inflate(R.layout.feed_item_image_two, null);

                            FeedImageTwoCell cell2 = new FeedImageTwoCell(currentView);
                            cell2.assign(context, feed, actionListener);

                            break;

                        case 3:

                            currentView = inflater.inflate(R.layout.feed_item_image_three, null);
                            FeedImageThreeCell cell3 = new FeedImageThreeCell(currentView);
                            cell3.assign(context, feed, actionListener);

                            break;

                        case 4:

                            currentView = inflater.inflate(R.layout.feed_item_image_four, null);

                            FeedImageFourCell cell4 = new FeedImageFourCell(currentView);
                            cell4.assign(context, feed, actionListener);

                            break;

                        case 5:

                            currentView = inflater.inflate(R.layout.feed_item_image_five, null);

                            FeedImageFiveCell cell5 = new FeedImageFiveCell(currentView);
                            cell5.assign(context, feed, actionListener);

                            break;

                        case 6:

                            currentView = inflater.inflate(R.layout.feed_item_image_six, null);

                            FeedImageSixCell cell6 = new FeedImageSixCell(currentView);
                            cell6.assign(context, feed, actionListener);

                            break;

                        default:

                            currentView = getLayoutInflater().inflate(R.layout.feed_item_text, null);

                            FeedBaseCell fallbackCell = new FeedBaseCell(currentView);
                            fallbackCell.assign(context, feed, actionListener);

                            break;
                    }

                    break;

                case Video:

                    currentView = getLayoutInflater().inflate(R.layout.feed_item_video, null);

                    FeedBaseCell videoCell = new FeedBaseCell(currentView);
                    videoCell.assign(context, feed, actionListener);

                    break;

                case Audio:

                    currentView = getLayoutInflater().inflate(R.layout.feed_item_audio, null);

                    FeedBaseCell audioCell = new FeedBaseCell(currentView);
                    audioCell.assign(context, feed, actionListener);

                    break;

                case Location:

                    currentView = getLayoutInflater().inflate(R.layout.feed_item_location, null);

                    FeedBaseCell locationCell = new FeedBaseCell(currentView);
                    locationCell.assign(context, feed, actionListener);

                    break;

                default:

                    break;
            }
        }

        // The chosen view goes into layout_feed of a newly inflated detail header. headerView is
        // kept in a field so initComponent can attach it to the list.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.feed_layout_feed_detail, null);

        LinearLayout layoutFeed = (LinearLayout) headerView.findViewById(R.id.layout_feed);
        layoutFeed.addView(currentView);
    }

    private void initWallList() {

        // The adapter starts empty; loadDatas(false) fills it with the first page.
        commentAdapter = new CommentAdapter(context, new ArrayList<FeedComment>());
        contentView.setAdapter(commentAdapter);

        loadDatas(false);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ivNavLeft:

                finish();
                break;

            case R.id.tv_send:

                commentAction();
                break;


            default:
                break;
        }
    }

    /**
     * Blank or whitespace-only input sends nothing. Otherwise the input is cleared before the
     * request and is not put back if the request fails.
     */
    private void commentAction() {

        String content = etInput.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            etInput.setText("");

            // The progress dialog is dismissed in both callbacks.
            final LoadingProgress loadingProgress = new LoadingProgress(context, "");
            loadingProgress.show();

            // Both callbacks post their work through runOnUiThread before touching views or the
            // adapter.
            FeedsMoreAPI.sendFeedCommentText(content, feed.feedID, replyID, new ApiRequest.RequestCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError error) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadingProgress.dismiss();
                            Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(final JSONObject data) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loadingProgress.dismiss();

                            // If parse returns null, the progress dialog is still dismissed and
                            // the reply target still reset; only no row is added.
                            FeedComment comment = FeedComment.parse(data);
                            if (comment != null)
                                commentAdapter.add(comment);

                            // getCount includes the header and the loading footer, so count - 1 is
                            // the footer, which scrolls to the very bottom where the new comment
                            // was added. For example, header + 3 comments + footer gives 5 items
                            // and selection 4.
                            contentView.setSelection(contentView.getCount() - 1);

                            resetReply();

                            // Asks for the feed's conversations to be synced after posting. The
                            // null callback means the outcome is not handled here.
                            FeedsConversationAPI.syncFeedConversationsWithFeedID(feed.feedID, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * false resets offset to "" so the first page is requested and, on success, replaces all rows.
     * true requests the page after the current offset and puts it on top. The footer stays visible
     * until one of the callbacks runs.
     */
    private void loadDatas(final boolean isLoadMore) {

        if (isLoadMore == false) {
            offset = "";
        }

        loadingFooterView.setVisibility(View.VISIBLE);

        FeedsMoreAPI.feedCommentsWithFeedID(feed.feedID, offset, new ApiRequest.RequestCallBack() {
            @Override
            public void onFailure(ApiRequest.RequestError error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingFooterView.setVisibility(View.INVISIBLE);

                        refreshView.setRefreshing(false);

                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject data) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        loadingFooterView.setVisibility(View.INVISIBLE);

                        refreshView.setRefreshing(false);

                        // A missing key means there is no older page to ask for.
                        offset = data.optString("offset", null);

                        // Entries that are not objects, are empty objects or are rejected by parse
                        // are skipped, so a page can add fewer rows than "results" holds.
                        JSONArray commentsData = data.optJSONArray("results");

                        ArrayList<FeedComment> comments = new ArrayList<>();

                        if (commentsData != null && commentsData.length() > 0) {

                            for (int i = 0; i < commentsData.length(); i++) {
                                JSONObject commentJSON = commentsData.optJSONObject(i);

                                if (commentJSON != null && commentJSON.length() > 0) {
                                    FeedComment comment = FeedComment.parse(commentJSON);
                                    if (comment != null)
                                        comments.add(comment);
                                }
                            }
                        }


                        if (isLoadMore == false) {

                            commentAdapter.clear();
                        }
                        // Inserting at index 0 puts each older page above the rows already shown,
                        // keeping the order within the page as it arrived.
                        commentAdapter.addAll(0, comments);
                    }
                });
            }
        });
    }

    /**
     * Acts only on a local conversation that is still unread: it sets the flag inside a Realm
     * transaction, tells the server, and sends a broadcast so other receivers can react. A missing
     * or already-read conversation leads to no write, request or broadcast. The Realm instance is
     * closed on every path.
     */
    private void markAsRead() {
        Realm realm = Realm.getDefaultInstance();
        FeedConversation feedConversation = FeedConversationHelper.feedConversationWithID(feed.feedID, realm);
        if (feedConversation != null) {
            if (feedConversation.readed == false) {
                realm.beginTransaction();
                feedConversation.readed = true;
                realm.commitTransaction();

                // Passes the conversation's own id and no callback.
                FeedsConversationAPI.markFeedConversationAsReadWithFeedID(feedConversation.id, null);

                String notificationKey = "android.intent.action.FEED_CONVERSATION_MARK_AS_READED";
                Intent intent = new Intent(notificationKey);
                sendBroadcast(intent);
                LogUtil.d(TAG, "sendBroadcast: " + notificationKey);
            }
        }

        realm.close();
    }

    /**
     * Handles taps from the header cell. The like and delete handlers show a toast on network
     * failure; share and audio playback do nothing here.
     */
    class ActionListener implements FeedBaseCell.ActionListener {

        @Override
        public void tapAvatar(User user) {

            startActivity(ProfileActivity.createIntent(context, user.userID));
        }

        @Override
        public void tapLike(Feed feed, boolean liked) {

            // A successful like gives no feedback here; only a failure shows a toast.
            FeedsMoreAPI.likeOne(feed.feedID, liked, new ApiRequest.RequestCallBack() {
                @Override
                public void onFailure(ApiRequest.RequestError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "操作异常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSuccess(JSONObject data) {

                }
            });
        }

        @Override
        public void tapShare(Feed feed) {

        }

        @Override
        public void tapMoreCtrl(Feed feed) {

            // The report names the feed by its id with the type "feed".
            AppUtil.ReportObject reportObject = new AppUtil.ReportObject(feed.feedID, "feed");

            AppUtil.report(FeedDetailActivity.this, reportObject);
        }

        @Override
        public void tapDel(final Feed feed) {

            // Deletion runs only after the user confirms. On success the screen closes; cancel
            // just dismisses the dialog.
            new AlertDialog.Builder(context)
                    .setMessage("确定要删除？")
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    FeedsMoreAPI.delete(feed.feedID, new ApiRequest.RequestCallBack() {
                                        @Override
                                        public void onFailure(ApiRequest.RequestError error) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Toast.makeText(context, "操作异常", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(JSONObject data) {

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    finish();
                                                }
                                            });
                                        }
                                    });


                                }
                            }).setNegativeButton(R.string.cancel, null).show();
        }

        @Override
        public void tapImage(Feed feed, ImageView imageView, int index) {

            // The tapped view's PhotoView info and the URL of the attachment at index go to a
            // popup shown over this window's decor view. index must be a valid position in
            // imageAttachments.
            Info imgInfo = PhotoView.getImageViewInfo(imageView);

            String imgURLString = DkURLHelper.imageURL(feed.imageAttachments.get(index).URLString);

            Activity activity = FeedDetailActivity.this;
            if (activity != null) {

                PhotoPopupWindow photoPopupWindow = new PhotoPopupWindow(activity, getWindow().getDecorView());
                photoPopupWindow.show(imgInfo, imgURLString);
            }
        }

        @Override
        public void tapPlayAudio(String audioFilePath) {

        }
    }

    /**
     * Restores the default hint and clears the reply target. The target becomes "" rather than
     * null, so once reset it is never null again.
     */
    private void resetReply() {

        etInput.setHint("评论");
        replyID = "";
    }
}
