/*
 * Shows one goodnight message, with its sender, card image, text and audio, and lets the viewer
 * thank, collect, relay, report, chat about or share it. The message either comes whole in the
 * launching intent or is fetched by id, and both paths end in bindGoodnight. bindGoodnight sets
 * hasNoAudio, then runs bindViews, bindClickListeners and initPlayer, starts the heartbeat pulse
 * while the card is hidden, and marks the message read. A message with audio starts with its card
 * hidden behind a heartbeat button. The pulse runs on a background thread that posts each beat to
 * the UI thread, and tapping the button reveals the card. Fields such as cardHidden, relayed and
 * goodnight.is_collect carry state between clicks, and the lifecycle methods stop the audio and
 * stop or restart the pulse.
 */
package com.miveto.speedtopic.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.c.b.d;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.joooonho.SelectableRoundedImageView;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.models.Goodnight;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.chat.ChatMessage;
import com.miveto.speedtopic.ui.chat.ChatMessageManager;
import com.miveto.speedtopic.util.AudioPlayer;
import com.miveto.speedtopic.util.AudioPlayerListener;
import com.miveto.speedtopic.util.CryptoUtil;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.ShareImageUtil;
import com.miveto.speedtopic.util.ShareLinkUtil;
import com.miveto.speedtopic.util.ShareUtil;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.ChooseDialog;
import com.miveto.speedtopic.widget.ImageChooserDialog;
import com.miveto.speedtopic.widget.OnTopicActionListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodnightActivity extends BaseActivity {

	/**
	 * 用户昵称
	 */
	private TextView nameView;
	/**
	 * 应用类
	 */
	MfApplication application;
	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 用户头像
	 */
	private ImageView avatarView;
	/**
	 * Forced back to checked when a click is refused and when playback completes; it trades
	 * visibility with loadingBar while audio prepares.
	 */
	CheckBox playPauseBox;
	/**
	 * 晚安语数据类
	 */
	Goodnight goodnight;
	/**
	 * api地址
	 */
	private String apiUrl;
	/**
	 * Prefix joined with goodnight.audio to form the URL the player prepares.
	 */
	String audioBaseUrl;
	/**
	 * Shown while audio prepares, and hidden again by prepared() or error().
	 */
	ProgressBar loadingBar;
	/**
	 * 已感谢
	 */
	boolean thanked = false;
	/**
	 * 已转播
	 */
	boolean relayed = false;
	/**
	 * 是否没有音频
	 */
	boolean hasNoAudio = false;
	/**
	 * Holds the card image and text; it is visible at once only when the message has no audio.
	 */
	LinearLayout cardWrap;
	/**
	 * True while the card waits behind the heartbeat button; bindGoodnight and onResume start the
	 * pulse only while it holds.
	 */
	boolean cardHidden = false;
	/**
	 * 音频播放器
	 */
	AudioPlayer audioPlayer;
	/**
	 * 感谢按钮
	 */
	TextView thanksButton;
	/**
	 * 收藏按钮
	 */
	TextView collectButton;
	/**
	 * 图片地址前缀
	 */
	private String imageBaseUrl;

	/**
	 * Visible only when the message has a card image (goodnight.img not empty).
	 */
	private View cardButton;
	/**
	 * View the pulse loop resets and fades on each beat.
	 */
	View heartBeatView;
	/**
	 * Also serves as the loop's run flag: the pulse thread keeps looping while this field is
	 * non-null, so stopHeartBeat ends it by nulling the field.
	 */
	private Thread animationThread;
	/**
	 * 会话管理类
	 */
	private SessionManager userAccount;
	/**
	 * 聊天管理类
	 */
	private ChatMessageManager chatManager;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this screen show over the lock screen and turn the display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_goodnight);

		application = MfApplication.getInstance();
		userAccount = SessionManager.getInstance(context);
		apiUrl = userAccount.getApiUrl();
		audioBaseUrl = userAccount.getAudioUrl();
		imageBaseUrl = userAccount.getImageUrl();
		
		// Integer.parseInt throws NumberFormatException if the stored uid is empty or not numeric.
		chatManager = new ChatMessageManager(context, Integer.parseInt(userAccount.getUid()));

		// A full Goodnight in the intent is used directly. With only an id, loadGoodnight fetches
		// it asynchronously, so bindGoodnight below sees null and does nothing until the callback
		// binds again.
		if (getIntent().hasExtra("key_goodnight")) {
			goodnight = (Goodnight) getIntent().getSerializableExtra(
					"key_goodnight");
		} else if(getIntent().hasExtra("key_goodnight_id")) {
			loadGoodnight(getIntent().getIntExtra("key_goodnight_id", 0));
		}

		bindGoodnight();
	}
	
	private void loadGoodnight(int id) {
		// The id is sent as a string; the success callback parses json.getData() as a JSON object
		// and then binds it.
		String dataUrl = apiUrl + "get_goodnight";
		RequestParams params = new RequestParams();
		params.put("id", id + "");
		params.putCommon(context);
		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, dataUrl, params,
				new com.a.a.e.a() {
					@Override
					public void onSuccess(BaseJson json) {
						try {
							JSONObject jsonObj = new JSONObject(json.getData());
							goodnight = Goodnight.parse(jsonObj);
							
							bindGoodnight();
							
							// Starts the pulse here whatever cardHidden is. The isAlive check in
							// startHeartBeat means a pulse already started by bindGoodnight does
							// not get a second thread.
							startHeartBeat();
						} catch (JSONException e) {
							// On a parse error the screen stays unbound; dismissProgressDialog has
							// an empty body.
							dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(int errorNo, String errorMsg) {
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Puts the pulse view at its starting look, alpha 0.2 and scale 1.4. Below Honeycomb (API 11)
	 * these setters don't exist, so the view is left unchanged there.
	 */
	@SuppressLint("NewApi")
	private void resetHeartBeatView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setAlpha(0.2f);
			view.setScaleX(1.4f);
			view.setScaleY(1.4f);
		}
	}

	/**
	 * Does nothing while goodnight is null. Order matters: bindViews sets cardHidden from
	 * hasNoAudio and looks up the views that bindClickListeners and initPlayer then use.
	 */
	final void bindGoodnight() {

		if (goodnight != null) {
			if (TextUtils.isEmpty(goodnight.audio))
				hasNoAudio = true;
			else
				hasNoAudio = false;

			bindViews();
			bindClickListeners();
			initPlayer();

			if (cardHidden) {
				startHeartBeat();
			}

			markAsRead();
		}
	}

	/**
	 * Grows the view to 1.8x around its centre while fading it from 1.0 to 0.3 over 500 ms,
	 * accelerating. setFillAfter holds that end state until onAnimationEnd sets the view to GONE
	 * and clears the animation.
	 */
	private void fadeOutView(final View view) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.8f, 1.0f,
				1.8f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(500);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.clearAnimation();
			}
		});

		view.startAnimation(animationSet);
	}

	private void bindViews() {

		((ImageView) findViewById(R.id.ivTopLeftImg))
				.setImageResource(R.drawable.icon_close_alpha);

		titleView = (TextView) findViewById(R.id.tvTopTitle);

		avatarView = (ImageView) findViewById(R.id.img_avatar);

		playPauseBox = (CheckBox) findViewById(R.id.cbx_play_pause);

		loadingBar = (ProgressBar) findViewById(R.id.process_loading);
		thanksButton = (TextView) findViewById(R.id.tv_thanks_btn);
		collectButton = (TextView) findViewById(R.id.tv_collect_btn);

		// Starts the collect button in its pressed, collected state when is_collect is 1;
		// toggleCollect flips it from there.
		if (goodnight.is_collect == 1) {
			collectButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_collect_pressed),
					null, null);
			collectButton.setText("已收藏");
		}

		LinearLayout relayLayout = (LinearLayout) findViewById(R.id.layout_relay);
		// Hides the relay row when the viewer is the sender.
		if (goodnight != null && goodnight.uid.equals(userAccount.getUid())) {
			relayLayout.setVisibility(View.GONE);
		}

		titleView.setText("觅语");
		ImageLoader.getInstance().displayImage(imageBaseUrl + goodnight.avatar, avatarView,
				DisplayOptions.getDefault());

		nameView = (TextView) findViewById(R.id.tv_name);
		nameView.setText(goodnight.nickname);

		cardButton = findViewById(R.id.frm_card_btn);

		if (TextUtils.isEmpty(goodnight.img)) {
			cardButton.setVisibility(View.GONE);
		} else {
			cardButton.setVisibility(View.VISIBLE);
		}

		resetHeartBeatView(findViewById(R.id.tv_heart_beat_background));
		heartBeatView = findViewById(R.id.tv_heart_beat_animation);

		cardWrap = (LinearLayout) findViewById(R.id.layout_card_wrap);
		// A message without audio shows its card at once. One with audio hides the card until the
		// heartbeat button is tapped, and cardHidden records which case applies.
		if (hasNoAudio) {
			cardWrap.setVisibility(View.VISIBLE);
			cardHidden = false;
		} else {
			cardWrap.setVisibility(View.GONE);
			cardHidden = true;
		}

		SelectableRoundedImageView cardImageView = (SelectableRoundedImageView) findViewById(R.id.img_card_img);
		ImageLoader.getInstance().displayImage(imageBaseUrl + goodnight.img,
				cardImageView, DisplayOptions.getDefault());

		TextView cardText = (TextView) findViewById(R.id.tv_card_text);
		cardText.setText(goodnight.content);

	}

	/**
	 * Builds the share link: uid and goodnight_id go into JSON, which CryptoUtil.encrypt turns
	 * into a key. That key is URL-encoded as gkey next to the viewer's uid as s_uid. platform is
	 * passed straight to ShareUtil; shareListener sends 1 for TYPE_MOMENT and 0 for TYPE_WECHAT.
	 */
	private void shareToWechat(int platform) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", goodnight.uid);
			json.put("goodnight_id", goodnight.id);

			String jsonString = json.toString();

			String keyStr = CryptoUtil.encrypt(jsonString, "YOUR_KEY");
			String shareUrl = "http://m.share.example/goodnight?mf_s=share&s_uid="
					+ userAccount.getUid()
					+ "&gkey="
					+ URLEncoder.encode(keyStr, "utf-8");

			String shareTitle = "来自「" + goodnight.nickname + "」的晚安祝福";

			String shareDesc = getString(R.string.app_name) + "-"
					+ getString(R.string.app_slogan);

			// The thumbnail is the sender's avatar bitmap.
			Bitmap thumb = StringUtils.loadBitmap(imageBaseUrl + goodnight.avatar);

			ShareUtil.share(context, shareUrl, shareTitle,
					shareDesc, thumb, platform);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the same encrypted link as shareToWechat. Type 0 passes the avatar URL as a single
	 * string; any other type wraps it in a one-item list.
	 */
	final void shareWithImage(int type) {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", goodnight.uid);
			json.put("goodnight_id", goodnight.id);

			String jsonString = json.toString();

			String keyStr = CryptoUtil.encrypt(jsonString, "YOUR_KEY");
			String shareUrl = "http://m.share.example/goodnight?mf_s=share&s_uid="
					+ userAccount.getUid()
					+ "&gkey="
					+ URLEncoder.encode(keyStr, "utf-8");

			String shareTitle = "来自「" + goodnight.nickname + "」的晚安祝福";
			String shareDesc = getString(R.string.app_name) + "-"
					+ getString(R.string.app_slogan);

			String imgUrl = imageBaseUrl + goodnight.avatar;

			if (type == 0) {
				ShareImageUtil.share(context, shareUrl,
						shareTitle, shareDesc, imgUrl);
			} else {
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(imgUrl);
				ShareImageUtil.share(context, shareUrl, shareTitle,
						shareDesc, imgList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bindClickListeners() {

		findViewById(R.id.ivTopLeftImg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		playPauseBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With gStatus 0 the click is refused with a toast, and the box is set back to
				// checked, undoing the toggle the click just made.
				if (goodnight.gStatus == 0) {
					playPauseBox.setChecked(true);
					Toast.makeText(context, "还没下载语音哦",
							Toast.LENGTH_SHORT).show();
					return;
				}

				String audioUrl = audioBaseUrl + goodnight.audio;

				if (TextUtils.isEmpty(goodnight.audio)) {
					Toast.makeText(context, "这次没有语音",
							Toast.LENGTH_SHORT).show();
					return;
				} else {

					// Stops audio that is playing; otherwise prepares the audio again, and
					// playerListener.prepared() starts playback once it is ready. audioPlayer
					// exists here because initPlayer runs in bindGoodnight before these listeners
					// can fire.
					if (audioPlayer != null && audioPlayer.isPlaying()) {
						audioPlayer.stop();
					} else {
						audioPlayer.prepare(audioUrl);
					}
				}
			}
		});

		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping your own avatar does nothing; any other sender's profile opens. parseInt
				// throws if uid is empty or not numeric.
				if (!TextUtils.isEmpty(goodnight.uid)
						&& goodnight.uid.equals(SessionManager.getInstance(context).getUid())) {
					return;
				}

				Intent intent = new Intent(context,
						ProfileActivity.class);
				intent.putExtra("key_uid", Integer.parseInt(goodnight.uid));
				startActivity(intent);
			}
		});

		findViewById(R.id.tv_thanks_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						thankGoodnight();
					}
				});

		findViewById(R.id.tv_chat_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DisplayOptions.startChat(context,
						goodnight.uid, goodnight.nickname,
						goodnight.avatar);
			}
		});

		findViewById(R.id.tv_share_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// ChooseDialog reports the chosen share type to shareListener.
						new ChooseDialog(context, shareListener).show();
					}
				});

		findViewById(R.id.tv_relay_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						relayGoodnight();
					}
				});

		findViewById(R.id.tv_collect_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleCollect();
					}
				});

		findViewById(R.id.btnTopRightBtn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The three labels are listed in the order reportGoodnight maps indexes 0
						// to 2 back to reasons.
						ImageChooserDialog dialog = new ImageChooserDialog(context,
								dialogListener);
						dialog.setDialogTitle("选择举报类型");
						dialog.setImages("广告、色情内容", "骚扰谩骂诽谤", "恶作剧");
						dialog.show();
					}
				});

		findViewById(R.id.btn_heart_beat).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// All three heartbeat views fade out, the card is revealed and the pulse
						// stops. Clearing cardHidden keeps onResume from starting it again.
						fadeOutView(findViewById(R.id.btn_heart_beat));
						fadeOutView(findViewById(R.id.tv_heart_beat_background));
						fadeOutView(findViewById(R.id.tv_heart_beat_animation));

						cardWrap.setVisibility(View.VISIBLE);
						cardHidden = false;
						stopHeartBeat();
					}
				});
	}

	ImageChooserDialog.ImageChooserListener dialogListener = new ImageChooserDialog.ImageChooserListener(){

		@Override
		public void didSelectIndex(DialogInterface dialog, int index) {
				reportGoodnight(index);
		}
	};
	
	/**
	 * Maps the index back to the same label the dialog showed, and any other index sends an empty
	 * reason. The request carries type 3, the goodnight id as target_id, and data as a JSON object
	 * holding the reason. Only success gives feedback, a toast; onFailure is empty.
	 */
	final void reportGoodnight(int index) {
		String reason = "";
		switch (index) {
		case 0:
			reason = "广告、色情内容";
			break;

		case 1:
			reason = "骚扰谩骂诽谤";
			break;
			
		case 2:
			reason = "恶作剧";
			break;
		}
		
		final String dataUrl = apiUrl + "report";
		JSONObject objData = new JSONObject();
		try {
			objData.put("reason", reason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.put("type", "3");
		params.put("target_id", goodnight.id + "");
		params.put("data", objData.toString());
		params.putCommon(context);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, dataUrl, params,
				new com.a.a.e.a() {

					@Override
					public void onSuccess(BaseJson json) {
						Toast.makeText(context, "举报成功，我们会尽快删除", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
					}
				});
	}

	private void initPlayer() {
		// A new player is made on every bind, with playerListener driving the spinner and the play
		// box.
		audioPlayer = new AudioPlayer();
		audioPlayer.setListener(playerListener);
		// When gStatus is not 0, the spinner replaces the play box and preparing starts at once,
		// so the audio plays automatically through prepared().
		if (goodnight.gStatus != 0) {
			playPauseBox.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			audioPlayer.prepare(audioBaseUrl + goodnight.audio);
		}
	}

	/**
	 * Acts only when status is below 2. It first removes the matching chat entries, then calls
	 * del_goodnight when gStatus is 0 and read_goodnight otherwise. The callback overrides only
	 * onSuccess, which does nothing.
	 */
	private void markAsRead() {
		if (goodnight.status < 2) {
			removeFromChat();

			String dataUrl = null;
			if (goodnight.gStatus == 0) {
				dataUrl = apiUrl + "del_goodnight";
			} else {
				dataUrl = apiUrl + "read_goodnight";
			}

			RequestParams params = new RequestParams();
			params.put("goodnight_id", goodnight.id + "");
			params.putCommon(context);

			a_2 asyncHttp = new a_2();
			asyncHttp.a(d.GET, dataUrl, params,
					new com.a.a.e.a() {

						@Override
						public void onSuccess(BaseJson json) {
						}
					});
		}
	}

	private void removeFromChat() {
		// Scans the messages from getMessages(101) and parses each content as a Goodnight. Every
		// entry whose id equals this message's id is deleted, so duplicates all go.
		List<ChatMessage> result = chatManager.getMessages(101);

		for (ChatMessage cm : result) {
			Goodnight gnight = Goodnight.parse(cm.getContent());

			if (gnight.id == goodnight.id) {
				chatManager.deleteMessage(cm.getId());
			}
		}
	}

	/**
	 * The button turns pressed before the request is sent, and the toast shows only on success.
	 * This method does not check thanked, so each tap sends a new request.
	 */
	final void thankGoodnight() {
		thanksButton.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.btn_thanks_pressed),
				null, null);
		thanked = true;

		String thanksUrl = apiUrl + "thanks_goodnight";
		RequestParams params = new RequestParams();
		params.put("id", goodnight.id + "");
		params.putCommon(context);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, thanksUrl, params,
				new com.a.a.e.a() {

					@Override
					public void onSuccess(BaseJson json) {
						Toast.makeText(context, "感谢信息已发送",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Flips the button immediately and sends the requested state: "0" when is_collect is 1,
	 * otherwise "1", which is_collect then holds.
	 */
	final void toggleCollect() {
		String state = "1";
		if (goodnight.is_collect == 1) {
			state = "0";
			collectButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_collect) , null,
					null);
			collectButton.setText("收藏");
		} else {
			collectButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_collect_pressed),
					null, null);
			collectButton.setText("已收藏");
		}
		// is_collect changes before any reply arrives, so a second tap sends the opposite state
		// right away. For example, from 0 the first tap sends "1" and the next sends "0".
		goodnight.is_collect = Integer.parseInt(state);
		String collectUrl = apiUrl + "collect_goodnight";
		RequestParams params = new RequestParams();
		params.put("goodnight_id", goodnight.id + "");
		params.put("collect_state", state);
		params.putCommon(context);

		a_2 asyncHttp = new a_2();
		asyncHttp.a(d.GET, collectUrl, params,
				new com.a.a.e.a() {

					@Override
					public void onSuccess(BaseJson json) {
					}
				});
	}

	final void relayGoodnight() {
		// A second relay is refused only after the first reply succeeded and set relayed.
		if (relayed) {
			Toast.makeText(context, "已经转播过啦",
					Toast.LENGTH_SHORT).show();
		} else {
			String relayUrl = apiUrl + "relay_goodnight";
			RequestParams params = new RequestParams();
			params.put("goodnight_id", goodnight.id + "");
			params.putCommon(context);

			a_2 asyncHttp = new a_2();
			asyncHttp.a(d.GET, relayUrl, params,
					new com.a.a.e.a() {

						@Override
						public void onSuccess(BaseJson json) {
							relayed = true;
							Toast.makeText(context, "转播成功，奖励五积分",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Sends the same encrypted link as shareToWechat through ShareLinkUtil, along with a title and
	 * the avatar URL.
	 */
	final void shareByLink() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", goodnight.uid);
			json.put("goodnight_id", goodnight.id);

			String jsonString = json.toString();

			String keyStr = CryptoUtil.encrypt(jsonString, "YOUR_KEY");
			String shareUrl = "http://m.share.example/goodnight?mf_s=share&s_uid="
					+ userAccount.getUid()
					+ "&gkey="
					+ URLEncoder.encode(keyStr, "utf-8");

			String shareTitle = "分享一个来自「" + goodnight.nickname + "」的晚安祝福";

			ShareLinkUtil.share(context, shareTitle, shareUrl, imageBaseUrl
					+ goodnight.avatar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void shareBySms() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", goodnight.uid);
			json.put("goodnight_id", goodnight.id);

			String jsonString = json.toString();

			String keyStr = CryptoUtil.encrypt(jsonString, "YOUR_KEY");
			String shareUrl = "http://m.share.example/goodnight?mf_s=share&s_uid="
					+ userAccount.getUid()
					+ "&gkey="
					+ URLEncoder.encode(keyStr, "utf-8");

			String shareTitle = "分享一个来自「" + goodnight.nickname + "」的晚安祝福";

			// Title and link are joined with no separator to form the message body.
			String content = shareTitle + shareUrl;

			// Opens an SMS composer with the body prefilled, using request code 1002.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					smsToUri);
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			startActivityForResult(intent, 1002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	OnTopicActionListener shareListener = new OnTopicActionListener() {

		@Override
		public void actionType(int type) {
			// Every choice except TYPE_IMG first calls showShareTip; TYPE_IMG and unknown types do
			// nothing more.
			if (type != ChooseDialog.TYPE_IMG) {
				showShareTip();
			}
			switch (type) {
				case ChooseDialog.TYPE_SMS:
					shareBySms();
					break;
				case ChooseDialog.TYPE_LINK:
					shareByLink();
					break;
				case ChooseDialog.TYPE_MOMENT:
					shareToWechat(1);
					break;
				case ChooseDialog.TYPE_WECHAT:
					shareToWechat(0);
					break;
				case ChooseDialog.TYPE_IMG:
					break;
				default:
					break;
			}
		}

	};

	final void showShareTip() {
		// Shows the tip unless getShareTipState() returns 1.
		if (userAccount.getShareTipState() != 1) {
			DisplayOptions.showShareTip(context);
		}
	}

	AudioPlayerListener playerListener = new AudioPlayerListener() {

		@Override
		public void prepared() {
			// Swaps the spinner back for the play box, then starts playback.
			loadingBar.setVisibility(View.GONE);
			playPauseBox.setVisibility(View.VISIBLE);

			audioPlayer.playResource();
		}

		@Override
		public void error() {
			// Makes the same swap as prepared() so the box can be tapped to retry, and shows an
			// error toast.
			loadingBar.setVisibility(View.GONE);
			playPauseBox.setVisibility(View.VISIBLE);
			Toast.makeText(context, "音频加载出错", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void complete() {
			// Checked is the same state a refused click restores.
			playPauseBox.setChecked(true);
		}
	};

	/**
	 * Runs on a background thread: waits 1.9 s, then has the UI thread replay the pulse on
	 * heartBeatView every 2.5 s.
	 */
	final void startHeartBeat() {
		// Reuses the thread object while the field is non-null. Once stopHeartBeat has nulled it,
		// the next call builds a new thread.
		if (animationThread == null) {
			animationThread = new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(1900);
					} catch (InterruptedException e1) {

					}
					// Re-reads the field on each pass, so after stopHeartBeat the loop ends within
					// one 2.5 s sleep. An interrupt only cuts a sleep short.
					while (animationThread != null) {
						// 动画在界面线程上做
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resetHeartBeatView(heartBeatView);
								fadeOutView(heartBeatView);
							}
						});

						try {
							Thread.sleep(2500);
						} catch (InterruptedException e) {
							System.out.println(e.getMessage());
						}
					}
				}
			};
		}
		// Starts the thread only if it is not already running, so calls from bindGoodnight,
		// loadGoodnight and onResume share one pulse loop.
		if (!animationThread.isAlive()) {
			animationThread.start();
		}
	}

	final void stopHeartBeat() {
		// Nulling the field is the stop signal for the loop. Clearing cardHidden keeps onResume
		// from starting the pulse again.
		if (animationThread != null) {
			cardHidden = false;
			animationThread = null;
			System.gc();
		}
	}

	/**
	 * 这里没有显示进度框，无需关闭
	 */
	final void dismissProgressDialog() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the pulse loop so it stops posting animations for this screen, then stops any
		// audio.
		stopHeartBeat();
		if (audioPlayer != null) {
			audioPlayer.stop();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Audio stops whenever the screen leaves the foreground, and application.setDoing(false)
		// is called.
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		if (application != null) {
			application.setDoing(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the pulse on return only while the card is still hidden.
		if (cardHidden) {
			startHeartBeat();
		}
	}
}
