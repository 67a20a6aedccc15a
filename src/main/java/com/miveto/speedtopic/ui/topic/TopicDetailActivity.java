/*
 * Shows one topic: a header with author, time, text, up to six pictures, like count and action
 * buttons, above a pull-to-refresh list of comments. onCreate reads key_topic_id, builds the
 * header into the list and calls loadTopicDetail, whose TopicDetailCallback is given this
 * activity; bindTopic then fills the header from the topic field. Praise, delete, comment, report
 * and comment-page requests all follow one pattern: build RequestParams with the common parameters
 * and topic id, then pass a callback holding this activity. offset carries the paging position
 * between loadTopicDetail, which resets it, and loadComments, which sends it.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.topic.adapter.TopicCommentAdapter;
import com.miveto.speedtopic.ui.topic.adapter.TopicInfo;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.ImageChooserDialog;
import com.miveto.speedtopic.widget.OnTopicActionListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 * */
public class TopicDetailActivity extends BaseActivity {
	/**
	 * Taken from the key_topic_id extra; sent as topic_id in every request except deleteTopic,
	 * which uses topic.id.
	 */
	private int topicId;
	private SessionManager userSession;
	String serverUrl;
	String imageBaseUrl;
	TopicInfo topic;
	TopicCommentAdapter commentAdapter;

	PullToRefreshListView pullRefreshList;
	ListView listView;
	/**
	 * Paging position for comments; set to "" by loadTopicDetail and sent unchanged by
	 * loadComments.
	 */
	String offset;

	private ImageView avatarView;
	private TextView nameView, timeView, contentView;
	TextView commentCountView;
	TextView lovesView;
	private TextView viewsView;
	private ImageView likeButton, shareButton, msgButton, deleteButton;

	EditText inputEdit;
	private TextView sendView;

	private View moreCtrl, imgLayout1, imgLayout2;
	/**
	 * picWraps and picViews are parallel lists of six entries each, filled in initViews; index i
	 * in one matches index i in the other.
	 */
	private ArrayList<View> picWraps;
	private ArrayList<ImageView> picViews;

	private View detailWrap;
	private Button rightButton;

	void onPicSlot(int position) {

	}

	/**
	 * 点赞
	 * */
	void praiseTopic(final Context context, String serverUrl,
			int topicId) {
		String url = serverUrl + "praise_topic";
		RequestParams params = new RequestParams();
		// Common parameters come from this.context, while the context argument is passed only to
		// the callback.
		params.addCommonParams(this.context);
		params.addQuery("topic_id", topicId + "");

		a_2 client = new a_2();
		client.a(d.GET, url, params, new PraiseTopicCallback(this,
				context));
	}

	void deleteTopic(final Context context, String serverUrl,
			final TopicInfo topic) {
		String url = serverUrl + "delete_topic";
		RequestParams params = new RequestParams();
		params.addCommonParams(this.context);
		params.addQuery("topic_id", topic.id + "");

		a_2 client = new a_2();
		client.a(d.GET, url, params, new DeleteTopicCallback(
				this, context));
	}

	void onReplySlot(int position) {

	}

	/**
	 * Sent as re_id with each comment; 0 unless some other code in the package sets it.
	 */
	int replyId = 0;

	final void sendComment() {
		String content = inputEdit.getText().toString().trim();
		// Text that is empty after trimming sends nothing and leaves the input as it was; "  hi  "
		// is sent as "hi".
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// The input is cleared before the request goes out, so the typed text is gone whatever the
		// response.
		inputEdit.setText("");

		String url = serverUrl + "comment_topic";
		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		// Comment fields go in the body, unlike the other requests here, which put topic_id in the
		// query.
		params.addBody("topic_id", topicId + "");
		params.addBody("content", content);
		params.addBody("re_id", replyId + "");

		a_2 client = new a_2();
		client.a(d.POST, url, params, new CommentTopicCallback(this));
	}

	final void bindTopic() {
		// With no topic loaded only a toast is shown; the header keeps whatever it displayed
		// before.
		if (topic == null) {
			Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		nameView.setText(topic.user.nickname);
		timeView.setText(StringUtils.formatTime(context, topic.time));

		String imgUrl = imageBaseUrl + topic.user.avatar;
		ImageLoader.getInstance().displayImage(imgUrl, avatarView,
				DisplayOptions.getDefaultOptions());

		if (!StringUtils.isEmpty(topic.content)) {
			contentView.setText(topic.content);
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}

		lovesView.setText(topic.loves + "");
		commentCountView.setText("(" + topic.comments + "条)");

		if (topic.praised) {
			updateLoveState(true);
		} else {
			updateLoveState(false);
		}

		// 头像点击
		avatarView.setOnClickListener(new AvatarClickListener(this));
		// 昵称点击
		nameView.setOnClickListener(new NicknameClickListener(this));

		// 设置删除和私信按钮是否显示
		if ((topic.uid + "").equals(userSession.getUid())) {
			deleteButton.setVisibility(View.VISIBLE);
			msgButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			msgButton.setVisibility(View.VISIBLE);
		}

		// 私信按钮
		msgButton.setOnClickListener(new MsgButtonListener(this));

		// 喜欢按钮
		likeButton.setOnClickListener(new LikeButtonListener(this));

		// 分享按钮
		shareButton.setOnClickListener(new ShareButtonListener(this));

		// 更多按钮
		moreCtrl.setOnClickListener(new MoreCtrlListener(this));

		// 刪除按钮
		deleteButton.setOnClickListener(new DeleteButtonListener(this));

		// Returning here skips only the picture setup; every other listener has already been
		// attached above.
		if (topic.pics == null || topic.pics.size() <= 0) {
			imgLayout1.setVisibility(View.GONE);
			imgLayout2.setVisibility(View.GONE);
			return;
		}

		imgLayout1.setVisibility(View.VISIBLE);
		// Second picture row is shown only for four or more pictures; one to three fit in the
		// first row.
		if (topic.pics.size() > 3) {
			imgLayout2.setVisibility(View.VISIBLE);
		} else {
			imgLayout2.setVisibility(View.GONE);
		}

		// All six wraps are hidden first so that wraps from an earlier bind with more pictures do
		// not stay visible.
		for (int i = 0; i < picWraps.size(); i++) {
			picWraps.get(i).setVisibility(View.GONE);
		}

		int picCount = topic.pics.size();
		for (int i = 0; i < picCount; i++) {
			picWraps.get(i).setVisibility(View.VISIBLE);
			imgUrl = imageBaseUrl + topic.pics.get(i);

			// A lone picture has its URL converted by TopicInfo.toSingleImageUrl; grids of two or
			// more use the plain URL.
			if (picCount == 1) {
				imgUrl = TopicInfo.toSingleImageUrl(imgUrl);
			}
			
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.displayImage(imgUrl, picViews.get(i),
					DisplayOptions.getOptions(true));
			// Each listener carries its picture index i.
			picViews.get(i).setOnClickListener(new PicClickListener(
					this, i));
		}
	}

	OnTopicActionListener listener = new DetailTopicActionListener(this);
	/**
	 * 切换喜欢按钮的状态
	 * 
	 * @param liked
	 *            true, like selected; false, like unselected.
	 */
	protected void updateLoveState(boolean liked) {
		if (liked) {
			likeButton.setImageResource(R.drawable.icon_love_selected);
		} else {
			likeButton.setImageResource(R.drawable.icon_love);
		}
	}

	final void onShareSlot() {

	}

	final void onMsgSlot() {

	}

	final void loadComments() {
		String url = serverUrl + "topic_comments";
		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		params.addQuery("topic_id", topicId + "");
		params.addQuery("offset", offset);

		a_2 client = new a_2();
		client.a(d.GET, url, params, new CommentsCallback(this));
	}

	final void reportTopic(int type) {
		// 举报该话题
		String reason = "";
		// Types 0, 1 and 2 each map to a reason text; any other type leaves reason empty and the
		// report is still sent.
		switch (type) {
		case 0:
			reason = "广告、色情内容";
			break;
		case 1:
			reason = "与本频道主题不相关";
			break;
		case 2:
			reason = "其他";
			break;
		}

		String url = serverUrl + "report";

		JSONObject json = new JSONObject();
		// The reason is wrapped as a JSON object with one key, reason, and sent as the data query
		// parameter; a JSONException is only printed.
		try {
			json.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		params.addQuery("topic_id", topicId + "");
		params.addQuery("data", json.toString());

		a_2 client = new a_2();
		client.a(d.GET, url, params, new ReportTopicCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_topic_detail);

		userSession = SessionManager.getInstance(context); // session
		serverUrl = userSession.getServerUrl();
		imageBaseUrl = userSession.getImageServerUrl(); // 图片基url
		// The id extra is required; without it a toast is shown and finish() is called.
		if (getIntent() != null && getIntent().hasExtra("key_topic_id")) {
			topicId = getIntent().getIntExtra("key_topic_id", 0);
		} else {
			Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}

		initViews();
		bindListeners();

		// 获取话题详情
		loadTopicDetail(false);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.tvTopTitle);
		titleView.setText("话题详情");
		rightButton = (Button) findViewById(R.id.btnTopRightBtn);

		inputEdit = (EditText) findViewById(R.id.et_input);
		sendView = (TextView) findViewById(R.id.tv_send);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Labels are set on the end (bottom) loading layout only, as the false, true arguments
		// select.
		pullRefreshList.getLoadingLayoutProxy(false, true).setPullLabel(
				"查看更多");
		pullRefreshList
				.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("疯狂加载中...");
		pullRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载");
		pullRefreshList.setOnRefreshListener(new DetailRefreshListener(this));

		listView = pullRefreshList.getRefreshableView(); // 获得内部的 ListView 引用
		// Long presses on comment rows can open this activity's context menu.
		registerForContextMenu(listView);

		LinearLayout headerLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_topic_detail, null);
		detailWrap = headerLayout.findViewById(R.id.layout_detail_wrap);

		avatarView = (ImageView) headerLayout.findViewById(R.id.img_avatar);
		nameView = (TextView) headerLayout.findViewById(R.id.tv_name);
		timeView = (TextView) headerLayout.findViewById(R.id.tv_time);
		moreCtrl = headerLayout.findViewById(R.id.layout_more_ctrl);
		contentView = (TextView) headerLayout.findViewById(R.id.tv_content);
		imgLayout1 = headerLayout.findViewById(R.id.layout_img_1);
		imgLayout2 = headerLayout.findViewById(R.id.layout_img_2);
		picWraps = new ArrayList<View>();
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_1));
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_2));
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_3));
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_4));
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_5));
		picWraps.add(headerLayout.findViewById(R.id.layout_pic_wrap_6));
		picViews = new ArrayList<ImageView>();
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_1));
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_2));
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_3));
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_4));
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_5));
		picViews.add((ImageView) headerLayout.findViewById(R.id.img_pic_6));
		lovesView = (TextView) headerLayout.findViewById(R.id.tv_loves);
		viewsView = (TextView) headerLayout.findViewById(R.id.tv_views);
		shareButton = (ImageView) headerLayout.findViewById(R.id.img_share_btn);
		msgButton = (ImageView) headerLayout.findViewById(R.id.img_msg_btn);
		likeButton = (ImageView) headerLayout.findViewById(R.id.img_like_btn);
		deleteButton = (ImageView) headerLayout.findViewById(R.id.img_del_btn);
		commentCountView = (TextView) headerLayout
				.findViewById(R.id.tv_comment_title_count);

		// Add an header to the ListView
		listView.addHeaderView(headerLayout, null, false);
	}

	ImageChooserDialog.ImageChooserListener actionListener = new DetailChooserListener(this);

	void loadTopicDetail(final boolean refresh) {
		// A fresh adapter with no data replaces the old one, so every reload starts from an empty
		// comment list.
		commentAdapter = new TopicCommentAdapter(context, null);
		listView.setAdapter(commentAdapter);

		// Reset before the request so that comment paging restarts from the beginning; refresh is
		// only passed on to the callback.
		offset = "";
		String url = serverUrl + "topic_detail";
		RequestParams params = new RequestParams();
		params.addCommonParams(context);
		params.addQuery("topic_id", topicId + "");

		a_2 client = new a_2();
		client.a(d.GET, url, params, new TopicDetailCallback(
				this, refresh));
	}

	private void bindListeners() {
		// 返回按钮
		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new DetailBackListener(this));

		listView.setOnItemLongClickListener(new CommentLongClickListener(
				this));

		listView.setOnItemClickListener(new CommentClickListener(this));

		sendView.setOnClickListener(new SendCommentListener(this));
		detailWrap.setOnClickListener(new DetailWrapClickListener(this));
	}

}
