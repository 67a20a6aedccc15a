package com.miveto.speedtopic.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a_2;
import com.b.a.b.g_2;
import com.miveto.speedtopic.AppConfig;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.UserInfo;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.PreferenceHelper;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.ImageChooserDialog;
import com.meetljcp.gn.AdManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one user's profile by uid and binds it. Also offers report and block.
 */
public class ProfileActivity extends BaseActivity {
    MfApplication app;
    SessionManager accountManager;
    String avatarHost;
    UserInfo userInfo;
    private int userId;
    private SimpleDateFormat dateFormat;
    private TextView titleView;
    private ImageView avatarView;
    private ImageView genderView;
    private TextView cityView;
    private TextView professionView;
    private TextView nicknameView;
    private TextView introView;
    private ImageView messageButton;
    private String apiUrl;
    ImageChooserDialog.ImageChooserListener actionListener = new ProfileActionListener(this);

    /**
     * The uid is read back in onCreate with a default of -1.
     */
    public static Intent createIntent(Context context, int uid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("key_uid", uid);
        return intent;
    }

    /**
     * Code 3 means block and gets the block message. Every other code gets the report message,
     * because a report also blocks.
     */
    final void showConfirmDialog(int i) {
        String confirmDialogMessage = i == 3 ? "拉黑后将不会收到对方发来的消息和晚安，可在“设置->黑名单”中解除。确定让ta滚粗？" : "举报后将同时拉黑，将不会收到对方发来的消息和晚安，可在“设置->黑名单”中解除。确定让ta滚粗？";
        new AlertDialog.Builder(this.context).setMessage(confirmDialogMessage).setPositiveButton(R.string.confirm, new ProfileBlockConfirmListener(this, i)).setNegativeButton(R.string.forget_it, null).show();
    }

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.tvTopTitle);
        this.avatarView = (ImageView) findViewById(R.id.img_avatar);
        this.genderView = (ImageView) findViewById(R.id.iv_gender);
        this.cityView = (TextView) findViewById(R.id.tv_head_city);
        this.professionView = (TextView) findViewById(R.id.tv_head_profession);
        this.nicknameView = (TextView) findViewById(R.id.tv_head_nickname);
        this.introView = (TextView) findViewById(R.id.tv_head_intro);
        this.messageButton = (ImageView) findViewById(R.id.img_msg_btn);
    }

    /**
     * Codes 0 to 2 pick a report reason. Code 3 blocks through the black_user endpoint. Any other
     * code sends a report with an empty reason.
     */
    final void reportUser(int i) {
        String str;
        String str2 = "";
        switch (i) {
            case 0:
                str = "广告、色情内容";
                break;
            case 1:
                str = "骚扰谩骂诽谤";
                break;
            case 2:
                str = "大坏蛋";
                break;
            default:
                str = str2;
                break;
        }
        RequestParams requestParams = new RequestParams();
        String str3;
        if (i == 3) {
            str3 = this.apiUrl + "black_user";
            requestParams.addQueryParameter("black_uid", new StringBuilder(String.valueOf(this.userId)).toString());
        } else {
            str3 = this.apiUrl + "report";
            // Code 1, for example, sends data={"reason":"骚扰谩骂诽谤"} along with type=1 and target_id
            // set to the profile uid.
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("reason", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.addQueryParameter("type", "1");
            requestParams.addQueryParameter("target_id", new StringBuilder(String.valueOf(this.userId)).toString());
            requestParams.addQueryParameter("data", jSONObject.toString());
        }
        // The common query parameters are added after the request-specific ones for both
        // endpoints.
        requestParams.addQueryCommonParams(this.context);
        new a_2().a(com.a.a.c.b.d.GET, str3, requestParams, new ProfileReportCallback(this));
    }

    private void initListeners() {
        findViewById(R.id.ivTopLeftImg).setOnClickListener(new ProfileBackClickListener(this));
        this.messageButton.setOnClickListener(new ProfileMessageClickListener(this));
        this.avatarView.setOnClickListener(new ProfileAvatarClickListener(this));
        // 举报或拉黑：选项交给 actionListener
        ((TextView) findViewById(R.id.btnTopRightBtn)).setText("举报");
        findViewById(R.id.btnTopRightBtn).setOnClickListener(new ProfileReportClickListener(this));
    }

    final void bindUserInfo() {
        this.titleView.setText(this.userInfo.nickname);
        this.nicknameView.setText(this.userInfo.nickname);
        // The avatar URL is the host prefix joined directly with the bigAvatar path.
        g_2.a().a(this.avatarHost + this.userInfo.bigAvatar, this.avatarView, DisplayOptions.createDefault());
        this.cityView.setText(this.userInfo.city);
        this.professionView.setText(this.userInfo.profession + "");
        this.introView.setText(this.userInfo.intro);
        // Hides the message button on your own profile. uid must not be null here.
        if (this.userInfo.uid.equals(this.app.userId)) {
            this.messageButton.setVisibility(View.INVISIBLE);
        } else {
            this.messageButton.setVisibility(View.VISIBLE);
        }
        // Gender 1 and 2 pick an icon. Any other value hides the icon, and nothing in this method
        // shows it again.
        if (this.userInfo.gender == 1) {
            this.genderView.setImageResource(R.drawable.sex_man);
        } else if (this.userInfo.gender == 2) {
            this.genderView.setImageResource(R.drawable.sex_woman);
        } else {
            this.genderView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.tv_name);
        TextView textView2 = (TextView) findViewById(R.id.tv_gender);
        TextView textView3 = (TextView) findViewById(R.id.tv_birthday);
        TextView textView4 = (TextView) findViewById(R.id.tv_profession);
        TextView textView5 = (TextView) findViewById(R.id.tv_city);
        textView.setText(this.userInfo.nickname);
        textView2.setText(StringUtils.getGenderText(this.userInfo.gender));
        // Birthday is stored in seconds
        if (this.userInfo.birthday > 1000L) {
            textView3.setText(this.dateFormat.format(new Date(this.userInfo.birthday * 1000L)));
        }
        if (!StringUtils.isEmpty(this.userInfo.profession)) {
            textView4.setText(this.userInfo.profession);
        }
        if (!StringUtils.isEmpty(this.userInfo.city)) {
            textView5.setText(this.userInfo.city);
        }
        // Runs on every bind, after the fields are filled.
        showProfileAd();
    }

    private void loadUserInfo() {
        String str = this.apiUrl + "get_user_info";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryParameter("user_id", new StringBuilder(String.valueOf(this.userId)).toString());
        requestParams.addQueryCommonParams(this.context);
        new a_2().a(com.a.a.c.b.d.GET, str, requestParams, new ProfileInfoCallback(this));
    }

    private void showProfileAd() {
        // The ad setup runs only when the stored flag equals 1. The default of 0 skips it.
        if (PreferenceHelper.getInstance(this.context).getInt("voicelove_profile_ad_state", 0) == 1) {
            AdManager.getInstance().init(this.context, AppConfig.AD_APP_ID, AppConfig.AD_APP_SECRET);
            AdManager.getInstance().configure(this.context, 2);
            AdManager.getInstance().configure(this.context, AdManager.DEFAULT_MODE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        this.app = MfApplication.getInstance();
        this.accountManager = SessionManager.getInstance(this.app);
        this.avatarHost = this.accountManager.getAvatarHost();
        this.apiUrl = this.accountManager.getApiUrl();
        // Formats in the device's default time zone.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        initViews();
        initListeners();
        // Read after the views are set up. A missing extra gives -1, which is still sent to
        // get_user_info.
        this.userId = getIntent().getIntExtra("key_uid", -1);
        loadUserInfo();
    }
}
