/*
 * Shows the cached profile from AvatarUrls and lets the user change each item. Name, intro,
 * profession and phone come back as activity results and are written straight into userInfo and
 * saved. Gender, birthday and city are sent as field/value GET requests to update_info, and each
 * callback is given the new value. A new avatar goes from the camera or gallery through
 * handleImagePicked to CropPictureActivity, and the cropped file is posted to avatar_upload.
 * onCreate must fill userInfo, dateFormat and the server URLs before initViews, which reads all of
 * them.
 */
package com.miveto.speedtopic.ui.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.AvatarUrls;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.UserInfo;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.activity.CropPictureActivity;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.FileUtils;
import com.miveto.speedtopic.util.Logger;
import com.miveto.speedtopic.util.RequestParams;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.ImageChooserDialog;
import com.miveto.speedtopic.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity {
	ImageView avatarView;
	TextView genderView, cityView, birthdayView;
    private TextView nameView, professionView, introView;

    MfApplication app;
	UserInfo userInfo;
	LoadingDialog loadingDialog;
	SimpleDateFormat dateFormat;

    String imageServerUrl;
    private String apiUrl;
    ImageChooserDialog.ImageChooserDialogClick avatarListener = new UserInfoAvatarListener(this);

    // 保存照片路径
    private String avatarPath; // 照片路径
    /**
     * Shared between openCamera and handleImagePicked: a camera result (code 1) is not read from
     * the returned data, so the URI inserted by openCamera must still be held here when the result
     * arrives.
     */
    private Uri imageUri;
    /**
     * Created once with the activity; every avatar upload from handleCropResult goes through this
     * same callback object.
     */
    private com.a.a.c.a.d<String> avatarUploadCallback = new AvatarUploadCallback(this);
    ImageChooserDialog.ImageChooserListener avatarSelectListener = new AvatarSelectListener(this);

    /** 更新性别 */
    final void updateGender(final int gender) {
        // Shows the loading dialog, then sends the gender as its decimal string, e.g. 1 becomes
        // "1"; GenderUpdateCallback is handed the same int.
        loadingDialog.show();
        String url = apiUrl + "update_info";
        RequestParams params = new RequestParams();
        params.addQueryParam("field", "gender");
        params.addQueryParam("value", String.valueOf(gender));
        params.addCommonQueryParams(context);
        new a_2().a(
                com.a.a.c.b.d.GET, url, params, new GenderUpdateCallback(this, gender));
    }

    /** 更新生日 */
    final void updateBirthday(int year, int month, int day) {
        // 计算生日的秒级时间戳
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so hours, minutes and seconds keep the current time of
        // day. Month uses Calendar's zero-based numbering, e.g. (1990, 0, 15) is 15 January 1990.
        cal.set(year, month, day);
        // Milliseconds become whole seconds, the unit initViews expects when it multiplies
        // birthday by 1000. Integer division drops the remainder, e.g. 632,000,000,123 ms gives
        // 632,000,000.
        final long timestamp = cal.getTimeInMillis() / 1000;

        // 发送请求到服务器
        loadingDialog.show();
        String url = apiUrl + "update_info";
        RequestParams params = new RequestParams();
        params.addQueryParam("field", "birthday");
        params.addQueryParam("value", String.valueOf(timestamp));
        params.addCommonQueryParams(context);
        new a_2().a(
                com.a.a.c.b.d.GET, url, params,
                new BirthdayUpdateCallback(this, timestamp));
    }

    // 选取图片的回调
    private void handleImagePicked(int requestCode, Intent data) {
        // Only the gallery result (code 2) takes its image from data. For any other code, imageUri
        // keeps its earlier value, which for the camera's code 1 is the one openCamera inserted.
        if (requestCode == 2) {
            if (data == null) {
                Toast.makeText(
                        getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                imageUri = data.getData();
                if (imageUri == null) {
                    Toast.makeText(
                            getApplicationContext(), "选择图片文件出错",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // FileUtils.getPath may return null; that case falls to the same error toast as an
        // unlisted extension.
        avatarPath = FileUtils.getPath(context, imageUri);
        // The suffix test is case-exact: .jpg and .JPG pass, but .Jpg or .webp do not.
        if (avatarPath != null
                && (avatarPath.endsWith(".png")
                || avatarPath.endsWith(".PNG")
                || avatarPath.endsWith(".jpg")
                || avatarPath.endsWith(".JPG")
                || avatarPath.endsWith(".jpeg")
                || avatarPath.endsWith(".JPEG")
                || avatarPath.endsWith(".gif")
                || avatarPath.endsWith(".GIF")
                || avatarPath.endsWith(".bmp") || avatarPath
                .endsWith(".BMP"))) {
            // 启动裁剪界面
            Intent intent = new Intent(this, CropPictureActivity.class);
            intent.putExtra("photo_path", avatarPath);
            // Request code 3 brings the result back to onActivityResult, which calls
            // handleCropResult only when the crop screen answers RESULT_FIRST_USER.
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(
                    getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /** 处理裁剪图片的返回 */
    private void handleCropResult(Intent data) {
        // The crop screen returns the cropped image's path in tempFile. That file is sent as the
        // image parameter together with the common body fields.
        final String filePath = data.getStringExtra("tempFile");
        Logger.log("裁剪返回", filePath);

        // 上传图片到服务器
        RequestParams params = new RequestParams();
        params.addFileParam("image", new File(filePath));
        params.addCommonBodyParams(context);
        new a_2(60 * 1000).a(com.a.a.c.b.d.POST,
                apiUrl + "avatar_upload", params,
                avatarUploadCallback);
    }

    // 更新用户城市
    private void updateCity(final String city) {
        loadingDialog.show();
        String url = apiUrl + "update_info";
        RequestParams params = new RequestParams();
        params.addQueryParam("field", "city");
        // The value is the combined "province city" text built in onActivityResult, sent
        // unchanged.
        params.addQueryParam("value", city);
        params.addCommonQueryParams(context);
        new a_2().a(
                com.a.a.c.b.d.GET, url, params, new CityUpdateCallback(this, city));
    }

    /** 初始化活动视图 */
    private void initViews() {
        // 设置title
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvTopTitle);
        tvHeaderTitle.setText("个人资料");

        // 找到监听者要设置数据的视图
        avatarView = (ImageView) findViewById(R.id.ivAvatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        genderView = (TextView) findViewById(R.id.tv_gender);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        professionView = (TextView) findViewById(R.id.tv_profession);
        cityView = (TextView) findViewById(R.id.tv_city);
        introView = (TextView) findViewById(R.id.tv_intro);

        // 设置视图内容
        ImageLoader.getInstance().displayImage(
                imageServerUrl + userInfo.bigAvatar, avatarView,
                DisplayOptions.getDefault());
        nameView.setText(userInfo.nickname);
        genderView.setText(StringUtils.getGenderText(userInfo.gender));
        // Birthday is stored in seconds. Values of 1000 or less are treated as unset and leave the
        // view's existing text; otherwise they are scaled to milliseconds for Date.
        if (userInfo.birthday > 1000L) {
            birthdayView.setText(dateFormat.format(new Date(
                    userInfo.birthday * 1000L)));
        }
        // Profession and city are set only when non-empty, so an empty value leaves the view's
        // existing text.
        if (!StringUtils.isEmpty(userInfo.profession)) {
            professionView.setText(userInfo.profession);
        }
        if (!StringUtils.isEmpty(userInfo.city)) {
            cityView.setText(userInfo.city);
        }
        introView.setText(userInfo.intro);
    }

    /** 初始化监听者 */
    private void initListeners() {
        // 头部返回和各资料项点击
        findViewById(R.id.ivTopLeftImg).setOnClickListener(
                new UserInfoBackListener(this));
        findViewById(R.id.layoutAvatar).setOnClickListener(
                new AvatarClickListener(this));
        findViewById(R.id.name_bar).setOnClickListener(
                new NameClickListener(this));
        findViewById(R.id.intro_bar).setOnClickListener(
                new IntroClickListener(this));
        findViewById(R.id.gender_bar).setOnClickListener(
                new GenderClickListener(this));
        findViewById(R.id.birthday_bar).setOnClickListener(
                new BirthdayClickListener(this));
        findViewById(R.id.profession_bar).setOnClickListener(
                new ProfessionClickListener(this));
        findViewById(R.id.city_bar).setOnClickListener(
                new CityClickListener(this));
    }

    /** 使用系统相机录制照片 */
    final void openCamera() {
        // The camera needs mounted external storage; otherwise only a toast is shown and no
        // activity starts.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty MediaStore row is inserted to obtain a content URI. The camera writes the
            // photo there, and imageUri keeps it so the code 1 result can be resolved later.
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent,
                    1);
        } else {
            Toast.makeText(
                    getApplicationContext(), "内存卡不存在",
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 打开系统相册
    final void openGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Code 2 marks gallery picks; handleImagePicked reads the chosen URI from the result's
        // data.
        startActivityForResult(galleryIntent, 2);
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 根据上面发送过去的请求码来区别
        // 结果码
        if (resultCode == Activity.RESULT_OK) {
            Logger.log("返回，并进入了", String.valueOf(resultCode));
            handleImagePicked(requestCode, data);
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_FIRST_USER) {
            handleCropResult(data);
        }

        // 成功返回
        if (requestCode == 11
                && resultCode == Activity.RESULT_FIRST_USER) {
            // Edit screens return their text in the data extra. Name, intro and profession update
            // the view, the cached userInfo and the saved copy, all without a request.
            String name = data.getStringExtra("data");
            nameView.setText(name);
            userInfo.nickname = name;
            AvatarUrls.saveUserInfo(app, userInfo);
        }
        if (requestCode == 15
                && resultCode == Activity.RESULT_FIRST_USER) {
            // The phone number is only stored in userInfo and saved; no view on this screen shows
            // it.
            String phone = data.getStringExtra("data");
            userInfo.mobile = phone;
            AvatarUrls.saveUserInfo(app, userInfo);
        }
        if (requestCode == 12
                && resultCode == Activity.RESULT_FIRST_USER) {
            String intro = data.getStringExtra("data");
            introView.setText(intro);
            userInfo.intro = intro;
            AvatarUrls.saveUserInfo(app, userInfo);
        }
        if (requestCode == 13
                && resultCode == Activity.RESULT_FIRST_USER) {
            String profession = data.getStringExtra("data");
            professionView.setText(profession);
            userInfo.profession = profession;
            AvatarUrls.saveUserInfo(app, userInfo);
        }
        if (requestCode == 14
                && resultCode == Activity.RESULT_FIRST_USER) {
            // The city picker returns city and province separately. They are joined as province, a
            // space, then city, e.g. Hubei and Wuhan give "Hubei Wuhan". The result goes through
            // updateCity rather than being stored directly.
            String city = data.getStringExtra("city");
            String province = data.getStringExtra("province");
            final String location = province + " " + city;
            updateCity(location);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        app = MfApplication.getInstance();
        // Must be loaded before initViews, which reads every profile field from it.
        userInfo = AvatarUrls.getUserInfo(this);
        loadingDialog = new LoadingDialog(this, "");
        // Used to show the birthday in the form 2000-03-07.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 获取缓存数据
        SessionManager sessionManager = SessionManager.getInstance(this);
        // The image server is used only for the avatar; apiUrl serves every request.
        imageServerUrl = sessionManager.getImageServerUrl();
        apiUrl = sessionManager.getApiUrl();

        // 初始化活动视图
        initViews();
        initListeners();
    }
}
