/*
 * Collects a nickname, a gender and a cropped avatar, then posts them to the server's
 * uuid_register endpoint; on create it first posts uuid_login with the same uuid. Avatar selection
 * goes through ImageChooserDialog to the camera (request 1) or the gallery (request 2), and both
 * results land in handleImageResult, which passes the file path to CropPictureActivity (request
 * 3). The crop result sets avatarPath and the preview. Both requests share requestCallback, and
 * the loading field records which one was sent last: true for login, false for registration.
 */
package com.miveto.speedtopic.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.util.ApiRequestParams;
import com.miveto.speedtopic.util.CryptoUtil;
import com.miveto.speedtopic.util.FileUtils;
import com.miveto.speedtopic.util.Logger;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.widget.ImageChooserDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * 创建账号
 */
public class CreateAccountActivity extends BaseActivity {
	private Button saveButton;
	private ImageView avatarView;
	private EditText nameEdit;
	private TextView maleView, femaleView;
	/**
	 * Stays 0 until setGender runs, and submitRegistration treats 0 as no gender chosen.
	 */
	private int gender;// 1男2女
	MfApplication app;
	SessionManager sessionManager;
	private String serverUrl;
	int versionCode = 0;
	boolean loading = false;
	private String imagePath;// 选择图片路径的绝对路径
	/**
	 * Path of the cropped file returned by CropPictureActivity; submitRegistration refuses to send
	 * until it is set.
	 */
	private String avatarPath;
	/**
	 * Set by openCamera before the camera is launched, or from the gallery result;
	 * handleImageResult reads it in both cases.
	 */
	private Uri imageUri;
	private com.a.a.c.a.d<String> requestCallback = new AccountRequestCallback(this);
	// 设置性别
	final void setGender(int gen) {
		// Any value other than 1, for example 0, selects 2 and recolours the two views the same
		// way.
		if (gen == 1) {
			gender = 1;
			maleView.setTextColor(getResources().getColor(R.color.blue_font_style));
			femaleView.setTextColor(getResources().getColor(R.color.text_light));
		} else {
			gender = 2;
			femaleView.setTextColor(getResources().getColor(R.color.deep_red));
			maleView.setTextColor(getResources().getColor(R.color.text_light));
		}
	}
	private void handleImageResult(int requestCode, Intent data) {
		switch (requestCode) {
		
		// Only the gallery result needs its Uri read from data; for the camera (request 1) the
		// switch does nothing and the Uri stored by openCamera is used.
		case 2:
			// 处理图库选择的图片返回
			if (data == null) {
				Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}

			imageUri = data.getData();
			if (imageUri == null) {
				Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		}

		/** 选择图片成功后，进入裁剪 */
		imagePath = FileUtils.getPath(context, imageUri);
		// The suffix check is case-exact for the listed forms: photo.JPG passes, but photo.Jpg is
		// rejected with the toast.
		if (null != imagePath
				&& (imagePath.endsWith(".png") || imagePath.endsWith(".PNG") || imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG")
						|| imagePath.endsWith(".jpeg") || imagePath.endsWith(".JPEG") || imagePath.endsWith(".gif") || imagePath.endsWith(".GIF")
						|| imagePath.endsWith(".bmp") || imagePath.endsWith(".BMP"))) {
			Intent intent = new Intent(context, CropPictureActivity.class);
			intent.putExtra("photo_path", imagePath);
			// CropPictureActivity answers with RESULT_FIRST_USER, which onActivityResult handles
			// apart from RESULT_OK.
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_SHORT).show();
		}
	}
	private void initViews() {
		((TextView) findViewById(R.id.tvTopTitle)).setText("创建账号");
		saveButton = (Button) findViewById(R.id.btnTopRightBtn);
		saveButton.setText("完成");
		avatarView = (ImageView) findViewById(R.id.img_avatar);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		maleView = (TextView) findViewById(R.id.tv_male);
		femaleView = (TextView) findViewById(R.id.tv_female);
	}
	private void bindListeners() {
		findViewById(R.id.ivTopLeftImg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnTopRightBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRegistration();
			}
		});
		// 男女选择
		maleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender(1);
			}
		});
		femaleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setGender(2);
			}
		});
		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ImageChooserDialog(context, null, imageChooserClick).show();
			}
		});
	}
	// 提交注册
	final void submitRegistration() {
		String name = nameEdit.getText().toString().trim();
		// Checks run in the order avatar, name, gender, and only the first missing item is
		// reported.
		if (StringUtils.isEmpty(avatarPath)) {
			Toast.makeText(context, "您还没有设置头像哦", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(name)) {
			Toast.makeText(context, "请填写昵称", Toast.LENGTH_SHORT).show();
		} else if (gender != 1 && gender != 2) {
			Toast.makeText(context, "请选择你的性别", Toast.LENGTH_SHORT).show();
		} else {
			loading = false;
			String url = serverUrl + "uuid_register";
			ApiRequestParams params = new ApiRequestParams();
			params.setContext(context);
			params.addParam("name", name);
			params.addParam("gender", "" + gender);
			params.addFile("image", new File(avatarPath));
			String uuid = StringUtils.getUuid(context);
			// If building or encrypting the sign JSON throws, the exception is printed and the
			// request is still sent with sign at its initial value.
			String sign = "";
			JSONObject signJson = new JSONObject();
			try {
				signJson.put("uuid", uuid);
				signJson.put("key", StringUtils.encode(uuid + "SALT"));
				sign = CryptoUtil.encrypt(signJson.toString(), "SIGN_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.addParam("sign", sign);
			params.addParam("new_version_code", "" + versionCode);
			params.addParam("uuid", uuid);
			// Registration builds a_2 with 60 * 1000 = 60000 as its argument, whereas login uses
			// the no-argument constructor.
			new a_2(60 * 1000).a(com.a.a.c.b.d.POST, url, params, requestCallback);
		}

	}
	// 登陆
	private void login() {
		// Login runs from onCreate before any user input, so serverUrl and versionCode must
		// already be loaded.
		loading = true;
		String url = serverUrl + "uuid_login";
		String uuid = StringUtils.getUuid(context);
		String sign = "";
		JSONObject signJson = new JSONObject();
		try {
			signJson.put("uuid", uuid);
			signJson.put("key", StringUtils.encode(uuid + "SALT"));
			sign = CryptoUtil.encrypt(signJson.toString(), "SIGN_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApiRequestParams params = new ApiRequestParams();
		params.setContext(context);
		params.addParam("sign", sign);
		params.addParam("new_version_code", "" + versionCode);
		params.addParam("uuid", uuid);
		new a_2().a(com.a.a.c.b.d.POST, url, params, requestCallback);
	}
	// 选择头像方式的回调
	ImageChooserDialog.ImageChooserDialogClick imageChooserClick = new ImageChooserDialog.ImageChooserDialogClick() {

				@Override
				public void takePhoto() {
					openCamera();
				}

				@Override
				public void selectImageFile() {
					openGallery();
				}
			};

	/**
	 * 打开相机拍照
	 */
	final void openCamera() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			// An empty MediaStore row is inserted to get a content Uri, which is handed to the
			// camera through EXTRA_OUTPUT as the place to write the photo.
			imageUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从图库中选择图片
	 */
	final void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results arrive here with RESULT_OK; the crop screen returns
		// RESULT_FIRST_USER instead, so the next branch handles it.
		if (resultCode == RESULT_OK) {// 表示 返回，成功
			Logger.log("返回，并进入了", resultCode + "");
			handleImageResult(requestCode, data);
		}
		// 裁剪返回时
		if (requestCode == 3 && resultCode == RESULT_FIRST_USER) {
			// data is non-null here because CropPictureActivity always attaches an Intent when it
			// returns RESULT_FIRST_USER; cancelling there yields RESULT_CANCELED and skips this
			// branch.
			avatarPath = data.getStringExtra("tempFile");
			Logger.log("裁剪返回", avatarPath);
			Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
			avatarView.setImageBitmap(bitmap);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		app = MfApplication.getInstance();
		sessionManager = SessionManager.getInstance(context);
		serverUrl = sessionManager.getServerUrl();
		versionCode = StringUtils.getVersionCode(context);
		// initViews must come before bindListeners, which attaches listeners to the view fields it
		// fills.
		initViews();
		bindListeners();
		login();
	}
}
