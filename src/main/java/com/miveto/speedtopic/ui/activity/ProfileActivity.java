/*
 * Shows one user's profile fetched from the server and offers messaging, avatar, report and block
 * actions. onCreate reads the API base and avatar host from SessionManager, takes the uid from the
 * key_uid extra that createIntent sets, and requests get_user_info with ProfileInfoCallback.
 * bindUserInfo fills every view from the userInfo field, so that field must be set before it runs.
 * Report and block share one integer code: showConfirmDialog picks the warning text and hands the
 * code to ProfileBlockConfirmListener, and reportUser turns the same code into either a block
 * request or a report request. After binding, an ad is set up only when a stored preference
 * enables it.
 */
package com.miveto.speedtopic.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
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
    /**
     * Created at field initialisation, so it already exists before onCreate runs.
     */
    ImageChooserDialog.ImageChooserListener actionListener = new ProfileActionListener(this);

    /**
     * Builds the intent whose key_uid extra onCreate reads back.
     */
    public static Intent createIntent(Context context, int uid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("key_uid", uid);
        return intent;
    }

    final void showConfirmDialog(int code) {
        // Code 3 picks the block warning; every other code picks the report warning, which also
        // says the user will be blocked.
        String confirmDialogMessage = code == 3 ? "拉黑后将不会收到对方发来的消息和晚安，可在“设置->黑名单”中解除。确定让ta滚粗？" : "举报后将同时拉黑，将不会收到对方发来的消息和晚安，可在“设置->黑名单”中解除。确定让ta滚粗？";
        new AlertDialog.Builder(this.context).setMessage(confirmDialogMessage).setPositiveButton(R.string.confirm, new ProfileBlockConfirmListener(this, code)).setNegativeButton(R.string.forget_it, null).show();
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

    final void reportUser(int code) {
        String reason;
        // Codes 0 to 2 carry a reason text; 3 and any other code get an empty reason, which only
        // the report branch sends.
        switch (code) {
            case 0:
                reason = "广告、色情内容";
                break;
            case 1:
                reason = "骚扰谩骂诽谤";
                break;
            case 2:
                reason = "大坏蛋";
                break;
            default:
                reason = "";
                break;
        }
        RequestParams requestParams = new RequestParams();
        String url;
        // Code 3 blocks and sends only black_uid. Example: code 1 for user 42 instead calls report
        // with type 1, target_id 42 and data holding a JSON object with the key reason.
        if (code == 3) {
            url = this.apiUrl + "black_user";
            requestParams.addQueryParameter("black_uid", String.valueOf(this.userId));
        } else {
            url = this.apiUrl + "report";
            JSONObject data = new JSONObject();
            try {
                data.put("reason", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.addQueryParameter("type", "1");
            requestParams.addQueryParameter("target_id", String.valueOf(this.userId));
            // The reason travels as one JSON string inside a query parameter, not as separate
            // fields.
            requestParams.addQueryParameter("data", data.toString());
        }
        // Common query parameters are appended after the branch-specific ones, for both endpoints.
        requestParams.addQueryCommonParams(this.context);
        new a_2().a(com.a.a.c.b.d.GET, url, requestParams, new ProfileReportCallback(this));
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
        ImageLoader.getInstance().displayImage(this.avatarHost + this.userInfo.bigAvatar, this.avatarView, DisplayOptions.createDefault());
        this.cityView.setText(this.userInfo.city);
        // Concatenating with an empty string turns any value, null included, into text for the
        // header view.
        this.professionView.setText(this.userInfo.profession + "");
        this.introView.setText(this.userInfo.intro);
        // uid is compared with equals, so it must be non-null; the message button is hidden on
        // one's own profile and shown otherwise.
        if (this.userInfo.uid.equals(this.app.userId)) {
            this.messageButton.setVisibility(View.INVISIBLE);
        } else {
            this.messageButton.setVisibility(View.VISIBLE);
        }
        if (this.userInfo.gender == 1) {
            this.genderView.setImageResource(R.drawable.sex_man);
        } else if (this.userInfo.gender == 2) {
            this.genderView.setImageResource(R.drawable.sex_woman);
        } else {
            // Genders other than 1 and 2 hide the icon instead of showing a default.
            this.genderView.setVisibility(View.GONE);
        }
        TextView nameText = (TextView) findViewById(R.id.tv_name);
        TextView genderText = (TextView) findViewById(R.id.tv_gender);
        TextView birthdayText = (TextView) findViewById(R.id.tv_birthday);
        TextView professionText = (TextView) findViewById(R.id.tv_profession);
        TextView cityText = (TextView) findViewById(R.id.tv_city);
        nameText.setText(this.userInfo.nickname);
        genderText.setText(StringUtils.getGenderText(this.userInfo.gender));
        // Birthday is stored in seconds
        if (this.userInfo.birthday > 1000L) {
            // Values of 1000 or less are taken as unset and leave the layout's text; the 1000L
            // factor keeps the seconds-to-milliseconds product in long.
            birthdayText.setText(this.dateFormat.format(new Date(this.userInfo.birthday * 1000L)));
        }
        // An empty profession or city leaves the detail row's layout text in place.
        if (!StringUtils.isEmpty(this.userInfo.profession)) {
            professionText.setText(this.userInfo.profession);
        }
        if (!StringUtils.isEmpty(this.userInfo.city)) {
            cityText.setText(this.userInfo.city);
        }
        showProfileAd();
    }

    private void loadUserInfo() {
        String url = this.apiUrl + "get_user_info";
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryParameter("user_id", String.valueOf(this.userId));
        requestParams.addQueryCommonParams(this.context);
        new a_2().a(com.a.a.c.b.d.GET, url, requestParams, new ProfileInfoCallback(this));
    }

    private void showProfileAd() {
        // Ads run only when the stored state is 1; a missing key reads as 0, so they are off by
        // default.
        if (PreferenceHelper.getInstance(this.context).getInt("voicelove_profile_ad_state", 0) == 1) {
            // init comes before both configure calls, which use mode 2 and then DEFAULT_MODE.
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
        // Created before any binding, since bindUserInfo formats birthdays with it.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        initViews();
        initListeners();
        // Becomes -1 when the extra is missing, and that value is still sent to get_user_info.
        this.userId = getIntent().getIntExtra("key_uid", -1);
        loadUserInfo();
    }
}
