/*
 * Runs a one-to-one chat screen: it loads local message history, shows it in a pull-to-refresh
 * list and sends typed text through the shared ChatManager. onCreate needs a logged-in user and
 * then follows a fixed order: read the intent extras, publish the static currentRecvId and
 * activeHandler, open the message and read stores, load recent messages, build the views and
 * listeners, register a receiver for new and failed messages, mark everything read and finally
 * attach the adapter. A channel-show or goodnight attachment passed by intent is shown as a
 * preview and sent with the next message, then dropped. Outgoing and loaded messages show a time
 * stamp only after a gap of more than three minutes.
 */
package com.miveto.speedtopic.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.im.ChatManager;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.KeyboardStateWatcher;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.VoicePlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base Activity of chat function.
 */
public class ChatBaseActivity extends BaseActivity {

    /**
     * Set true in onResume and false in onPause, so other code can tell whether a chat screen is
     * visible.
     */
    public static boolean isForeground = false;
    /**
     * Written in onCreate with the partner id; it is not reset in onDestroy.
     */
    public static int currentRecvId = 0;        // Current chat id
    // Handler of the open chat
    public static Handler activeHandler = null;

    // The following information needed as Intent Extras
    protected int recvId;                       // Partner uid
    /**
     * Used as the page title.
     */
    protected String recvName;                  // Partner name
    /**
     * Passed to the adapter for drawing the partner's messages.
     */
    protected String recvAvatar;                // Partner Avatar
    /**
     * While non-null, the next send uses type 6 and shows a media preview; cleared after sending.
     */
    protected ChannelShowInfo channelInfo;      // Channel comment extra info
    /**
     * While non-null, the next send uses type 7, and onCreate also requests the partner's version
     * code.
     */
    protected GoodnightInfo goodnightInfo;      // Goodnight extra info

    /**
     * Parsed from the application's user id string in onCreate; a non-numeric id throws.
     */
    protected int selfId;                       // User self uid
    /**
     * Prefix joined with channelInfo.imagePath to load the preview image.
     */
    protected String imageBaseUrl;              // Image server url
    protected MfApplication app;
    protected SessionManager userInfo;
    protected ChatManager chatManager;
    protected ChatMessageManager messageStore;
    protected ChatReadStore readStore;
    private ChatMessageReceiver chatReceiver;
    protected ArrayList<ChatMessage> messages;
    protected ChatMessageAdapter chatAdapter;
    /**
     * Published as activeHandler in onCreate so code outside this activity can post chat events
     * here.
     */
    protected Handler handler = new ChatMessageHandler(this);
    protected Map<String, Long> sendTimes;
    protected List<ProgressBar> progressBars;
    protected VoicePlayer voicePlayer;
    /**
     * Compared with 30 in sendMessage to decide whether a type 7 message drops to type 1.
     */
    protected int loadedCount = 0;
    /**
     * Starts at the largest int so the first load has no upper bound, and shrinks to the smallest
     * id loaded so far.
     */
    protected Integer oldestMsgId = Integer.MAX_VALUE;    // Upper bound for loading older messages
    /**
     * Epoch seconds of the last message marked to show its time; 0 means no mark yet.
     */
    protected long lastTimeMark = 0;
    protected boolean autoScroll = true;

    // Layout
    protected TextView titleView;
    protected LinearLayout pageLayout;
    protected PullToRefreshListView refreshList;
    protected ListView chatListView;
    protected EditText inputEdit;
    protected TextView sendView;
    protected RelativeLayout mediaPreviewLayout;
    protected ImageView mediaPreviewImage;
    protected TextView mediaSummaryView;
    protected TextView mediaCancelView;

    /**
     * Carries the three extras onCreate reads; the attachment extras are not set here.
     */
    public static Intent newIntent(Context ctx, int recvId, String name, String avatar) {
        Intent intent = new Intent(ctx, ChatBaseActivity.class);
        intent.putExtra("key_recv_id", recvId);
        intent.putExtra("key_name", name);
        intent.putExtra("key_avatar", avatar);
        return intent;
    }

    /**
     * Clears the input and preview and drops any attachment so it goes with this message only. It
     * then stores the message locally, hands the body to ChatManager with the stored row id and
     * appends it to the list. The row id from insertMessage ties the stored row, the pending
     * message and the shown message together.
     */
    protected void sendMessage(PendingMessage pm){
        inputEdit.setText("");
        mediaPreviewLayout.setVisibility(View.GONE);
        if(channelInfo != null){
            channelInfo = null;
        }
        if(goodnightInfo != null){
            goodnightInfo = null;
        }
        autoScroll = true;
        // Epoch seconds. For example, with lastTimeMark 1000, a send at 1200 (gap 200 > 180) shows
        // its time and moves the mark to 1200, while a send at 1100 does not.
        long now = new Date().getTime() / 1000;
        boolean showTime = false;
        if(now - lastTimeMark > 3 * 60){
            // More than three minutes since the last shown time
            lastTimeMark = now;
            showTime = true;
        }
        ChatMessage message = new ChatMessage();
        message.setShowTime(showTime);
        message.setTime(now);
        message.setRecvId(recvId);
        // New messages start in status 1 before ChatManager reports back.
        message.setStatus(1);
        message.setBody(pm.getBody());
        message.setSenderId(selfId);
        int rowId = messageStore.insertMessage(message, "", "");
        pm.setRowId(rowId);
        message.setId(rowId);
        if (pm.getType() == 7) {
            // Fall back to a plain text message
            if(loadedCount < 30){
                pm.setType(1);
            }
        }

        chatManager.sendMessage(pm.getBody(), ChatAddress.fromUserId(recvId), rowId, 1);
        chatAdapter.addMessage(message);
        // Scrolls to the newly appended last row.
        chatListView.setSelection(chatListView.getCount() - 1);
    }

    /**
     * Requests the partner's version code from the session's API host with auth parameters and
     * user_id set to recvId. The reply goes to TipsLoadListener.
     */
    private void fetchVersionCode(){
        String apiHost = SessionManager.getInstance(context).getApiHost();
        String api = apiHost + "user_version_code";
        RequestParams params = new RequestParams();
        params.addAuthParams(context);
        params.addParam("user_id", recvId+ "");
        a_2 httpClient = new a_2();
        httpClient.a(com.a.a.c.b.d.GET, api, params, new TipsLoadListener(this));
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen bounds. A null or non-EditText view gives false. For example, an input at left 0,
     * top 1700, width 1080 and height 120 gives bottom 1820, so a touch at y 1000 counts as
     * outside. The comparisons are strict, so a touch exactly on an edge also counts as outside.
     */
    protected boolean isTouchOutsideInput(View v, MotionEvent ev) {
        boolean outside = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (!(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
                    .getY() < bottom)) {
                outside = true;
            }
        }
        return outside;
    }

    protected void initViews(){
        pageLayout = (LinearLayout) findViewById(R.id.layout_page);
        titleView = (TextView) findViewById(R.id.tvTopTitle);
        titleView.setText(recvName);
        Button rightBtn = (Button) findViewById(R.id.btnTopRightBtn);
        rightBtn.setText("资料");

        rightBtn.setOnClickListener(new HeaderRightClickListener(this));
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_chat_list);
        // The proxy for the top loading layout only, so the labels apply when pulling down to load
        // older history.
        refreshList.getLoadingLayoutProxy(true, false).setPullLabel("查看历史消息");
        refreshList.getLoadingLayoutProxy(true, false).setRefreshingLabel("...");
        refreshList.getLoadingLayoutProxy(true, false).setReleaseLabel("查看历史消息");
        refreshList.setOnRefreshListener(new RefreshListener(this));
        chatListView = refreshList.getRefreshableView();
        registerForContextMenu(chatListView);

        inputEdit = (EditText) findViewById(R.id.etInput);
        sendView = (TextView) findViewById(R.id.tvSend);
        mediaPreviewLayout = (RelativeLayout) findViewById(R.id.layout_media_preview);
        mediaPreviewImage = (ImageView) findViewById(R.id.img_media_preview);
        mediaSummaryView = (TextView) findViewById(R.id.tv_media_summary);
        mediaCancelView = (TextView) findViewById(R.id.tv_media_cancel_btn);
        // For a channel attachment, the summary shows its title, prefixed with a tag when
        // mediaType is 3, and the image appears only when imagePath is non-empty.
        if(channelInfo != null){
            String title = channelInfo.title;
            if(channelInfo.mediaType == 3){
                title = "[语音] " + title;
            }
            mediaSummaryView.setText(title);
            if(!TextUtils.isEmpty(channelInfo.imagePath)){
                ImageLoader.getInstance().displayImage(imageBaseUrl + channelInfo.imagePath, mediaPreviewImage);
                mediaPreviewImage.setVisibility(View.VISIBLE);
            }else{
                mediaPreviewImage.setVisibility(View.GONE);
            }
            mediaPreviewLayout.setVisibility(View.VISIBLE);
        }
        // Checked after channelInfo, so if both are set, the goodnight title replaces the summary
        // and the image is hidden.
        if(goodnightInfo != null){
            String title = goodnightInfo.title;
            mediaSummaryView.setText(title);
            mediaPreviewImage.setVisibility(View.GONE);
            mediaPreviewLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initListeners(){
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new LeftClickListener(this));
        inputEdit.setOnFocusChangeListener(new InputFocusListener(this));
        inputEdit.setOnKeyListener(new InputKeyListener(this));
        sendView.setOnClickListener(new SendClickListener(this));
        // Watches the page root for keyboard show and hide changes.
        new KeyboardStateWatcher(findViewById(R.id.layout_page)).setListener(new KeyboardStateListener(this));
        chatListView.setOnItemLongClickListener(new ItemLongClickListener(this));
        mediaPreviewLayout.setOnClickListener(new MediaPreviewClickListener(this));
    }

    /**
     * Does nothing for blank text or when DisplayOptions reports a restriction. Ban state 1 shows
     * a toast instead of sending. Otherwise the type follows the attachment: channel 6, then
     * goodnight 7, else plain text 1.
     */
    protected void sendInput(){
        String txt = inputEdit.getText().toString().trim();
        if(!"".equals(txt) && !DisplayOptions.isRestricted(context)){
            if(userInfo.getBanState() == 1){
                //Banned
                Toast.makeText(context, "抱歉，你目前还被关在小黑屋，暂时不能发言，如有疑义，请前往“设置->意见反馈”解释", Toast.LENGTH_LONG).show();
            }else{
                PendingMessage pm = new PendingMessage();
                if(channelInfo != null){
                    pm.setChannelShow(channelInfo);
                    pm.setType(6);
                }else if (goodnightInfo != null) {
                    pm.setGoodnight(goodnightInfo);
                    pm.setType(7);
                }else{
                    pm.setType(1);
                }
                pm.setText(txt);
                sendMessage(pm);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused input, the list switches to normal transcript mode, so it
        // auto-scrolls only when already at the bottom.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideInput(v, ev)) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other events skip super and go to the window, then fall back to onTouchEvent when the
        // window doesn't consume them.
        if (getWindow().superDispatchTouchEvent(ev))
            return true;
        return onTouchEvent(ev);
    }

    /**
     * Marks the stored messages read, clears this partner's unread count and has the session
     * refresh its unread totals.
     */
    protected void markRead(){
        messageStore.markAllRead(recvId);
        readStore.clearUnread(recvId);
        userInfo.refreshUnread();
    }

    protected void initAdapter(){
        // Needs messages and voicePlayer to be set, which onCreate does first.
        chatAdapter = new ChatMessageAdapter(context, messages, selfId, recvId, recvAvatar, voicePlayer);
        chatListView.setAdapter(chatAdapter);
        chatListView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Loads up to 10 messages below oldestMsgId and lowers oldestMsgId to the smallest id seen, so
     * the next call pages further back. A message shows its time when it is more than 180 seconds
     * after the last shown one. For example, times 1000, 1100 and 1400 mark 1000 (the gap from the
     * 0 start), skip 1100 and mark 1400. An empty result changes nothing.
     */
    protected ArrayList<ChatMessage> loadRecentMessages() {
        List<ChatMessage> messageList = messageStore.loadMessages(recvId, oldestMsgId, 10);
        long lastTime = 0;
        for (int i = 0; i < messageList.size(); i++) {
            if (oldestMsgId > messageList.get(i).getId()) {
                oldestMsgId = messageList.get(i).getId();
            }
            long messageTime = messageList.get(i).getTime();
            if (messageTime - lastTime > 3 * 60) {
                // Three minute interval, show time
                messageList.get(i).setShowTime(true);
                lastTime = messageTime;
            }
            // True only on the first pass of the first load: the last message in the list is
            // marked to show its time, and lastTimeMark takes the first message's time.
            if(lastTimeMark == 0){
                messageList.get(messageList.size()-1).setShowTime(true);
                lastTimeMark = messageTime;
            }
        }
        // The cast requires loadMessages to return an ArrayList.
        return (ArrayList<ChatMessage>) messageList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        app = MfApplication.getInstance();
        userInfo = SessionManager.getInstance(app);
        chatManager = ChatManager.getInstance();
        imageBaseUrl = userInfo.getImageBaseUrl();
        // Without a login the activity finishes with fields unset, which is why onDestroy checks
        // for null.
        if(!app.isLoggedIn()){
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            recvId = getIntent().getIntExtra("key_recv_id", 0);
            recvName = getIntent().getStringExtra("key_name");
            recvAvatar = getIntent().getStringExtra("key_avatar");
            channelInfo = (ChannelShowInfo) getIntent().getSerializableExtra("simple_channel_show");
            goodnightInfo = (GoodnightInfo) getIntent().getSerializableExtra("simple_goodnight");
            // The version code is fetched only when a goodnight attachment is present.
            if(goodnightInfo != null){
                fetchVersionCode();
            }
            currentRecvId = recvId;
            activeHandler = handler;
            selfId = Integer.parseInt(app.userId);
            messageStore = new ChatMessageManager(this, selfId);
            readStore = new ChatReadStore(this, selfId);
            messages = loadRecentMessages();
            voicePlayer = new VoicePlayer(context, userInfo.getMediaBaseUrl());

            initViews();
            initListeners();

            chatReceiver = new ChatMessageReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.IM_BROADCAST_NEW_MESSAGE");
            intentFilter.addAction("android.intent.action.IM_BROADCAST_MESSAGE_FAILED");
            // Listens for new and failed message broadcasts; onDestroy unregisters the receiver.
            registerReceiver(chatReceiver, intentFilter);

            markRead();
            initAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so nothing posts to this screen's handler while it is being torn down.
        activeHandler = null;
        if (voicePlayer != null){
            voicePlayer.release();
        }
        if (chatReceiver != null){
            unregisterReceiver(chatReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        // Stops voice playback and drops input focus whenever the screen leaves the foreground.
        if (voicePlayer != null){
            voicePlayer.stop();
        }
        if (inputEdit != null && inputEdit.hasFocus()){
            inputEdit.clearFocus();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

}
