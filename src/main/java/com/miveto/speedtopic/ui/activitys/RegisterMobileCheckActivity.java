/*
 * Finishes sign-up in three stages chained through callbacks. The SMS SDK checks the typed code,
 * the account API registers the mobile number with the password and profile, and the avatar is
 * uploaded if a file was given. The profile arrives as intent extras written by createIntent and
 * is copied into fields in onCreate. The SMS handler is registered only while the screen is
 * resumed, and a successful check starts registration. Each later outcome ends in showError or
 * enterMain, which run on the UI thread and dismiss the loading dialog opened on submit.
 */
package com.miveto.speedtopic.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.AppHelper;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.AccountAPI;
import com.miveto.speedtopic.helpers.serviceapis.UserAPI;
import com.miveto.speedtopic.models.LoginUser;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;

import java.util.HashMap;

/**
 * Last register step: the SMS code is verified, the account is created with the profile of the
 * earlier steps, the avatar is uploaded, and the main screen starts as the new user.
 */
public class RegisterMobileCheckActivity extends BaseActivity {

    /**
     * Extra keys shared by createIntent and onCreate; changing one side alone loses that value.
     */
    private static final String KEY_AVATAR = "key_avatar";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_BIRTHDAY = "key_birthday";
    private static final String KEY_HOMETOWN = "key_hometown";
    private static final String KEY_GENDER = "key_gender";
    private static final String KEY_MOBILE = "key_mobile";
    private static final String KEY_AREA_CODE = "key_area_code";
    private static final String KEY_PASSWORD = "key_password";

    /**
     * Profile values copied from the intent once, in onCreate.
     */
    private String avatarFile;
    private String name;
    private long birthday;
    private String hometown;
    private int gender;
    private String mobile;
    private String areaCode;
    private String password;

    private EditText edtCode;
    /**
     * Kept because registration sends the same code to the server after the SMS check.
     */
    private String verifyCode;
    /**
     * Created by submitAction, which always runs before any callback can dismiss it.
     */
    private LoadingProgress loadingProgress;

    /**
     * Created once in onCreate; registered in onResume and removed in onPause.
     */
    private EventHandler eh;

    /**
     * birthday is in seconds; areaCode has no "+".
     */
    public static Intent createIntent(Context context, String avatarFile, String name, long birthday
            , String hometown, int gender, String mobile, String areaCode, String password) {
        // Each argument is stored under its own key, and onCreate reads the same keys back.
        Intent intent = new Intent(context, RegisterMobileCheckActivity.class);
        intent.putExtra(KEY_AVATAR, avatarFile);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_BIRTHDAY, birthday);
        intent.putExtra(KEY_HOMETOWN, hometown);
        intent.putExtra(KEY_GENDER, gender);
        intent.putExtra(KEY_MOBILE, mobile);
        intent.putExtra(KEY_AREA_CODE, areaCode);
        intent.putExtra(KEY_PASSWORD, password);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile_check);

        Intent intent = getIntent();
        avatarFile = intent.getStringExtra(KEY_AVATAR);
        name = intent.getStringExtra(KEY_NAME);
        // A missing birthday defaults to 1 rather than 0; a missing gender defaults to 0.
        birthday = intent.getLongExtra(KEY_BIRTHDAY, 1);
        hometown = intent.getStringExtra(KEY_HOMETOWN);
        gender = intent.getIntExtra(KEY_GENDER, 0);
        mobile = intent.getStringExtra(KEY_MOBILE);
        areaCode = intent.getStringExtra(KEY_AREA_CODE);
        password = intent.getStringExtra(KEY_PASSWORD);

        initNavgationBar();
        tvNavTitle.setText("填写验证码");
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_mobile)).setText("验证码已发送至 (+" + areaCode + ")" + mobile);
        edtCode = (EditText) findViewById(R.id.edt_code);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAction();
            }
        });

        // SDK callback. register here starts only a network call, and every later UI update is
        // posted through runOnUiThread.
        eh = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                LogUtil.d(TAG, "SMSSDK afterEvent, event: " + event + ", result: " + result);
                // All other SMS events are ignored here.
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        register();
                    } else {
                        showError("验证码错误");
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only results that arrive between onResume and onPause reach eh.
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SMSSDK.unregisterEventHandler(eh);
    }

    private void submitAction() {
        // Trimmed so stray spaces are not sent to either the SMS check or registration.
        verifyCode = edtCode.getText().toString().trim();
        if (verifyCode.isEmpty()) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only showError or enterMain dismisses this dialog.
        loadingProgress = new LoadingProgress(context, "");
        loadingProgress.show();
        // The answer comes back through eh as an EVENT_SUBMIT_VERIFICATION_CODE event.
        SMSSDK.submitVerificationCode(areaCode, mobile, verifyCode);
    }

    private void register() {
        // Numbers are sent as strings, so a gender of 1 becomes "1".
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("nickname", name);
        info.put("birthday", "" + birthday);
        info.put("hometown", hometown);
        info.put("gender", "" + gender);

        // The SMS-checked code goes along with the mobile, area code and password.
        AccountAPI.registerByMobile(mobile, areaCode, verifyCode, password, info, new AccountAPI.LoginCallback() {
            @Override
            public void onCompletion(LoginUser user) {
                // The avatar upload needs the new token, so the login is saved first.
                AppHelper.saveTokenAndUserInfoOfLoginUser(user);
                // With no avatar file, the new user goes straight to the main screen.
                if (TextUtils.isEmpty(avatarFile)) {
                    enterMain();
                    return;
                }
                UserAPI.updateAvatar(avatarFile, new UserAPI.UpdateAvatarCallback() {
                    @Override
                    public void onSuccess(String avatarURLString) {
                        // The returned URL is saved into the user preferences before moving on.
                        UserSharedPreferencesUtil.getInstance().setAvatarUrl(avatarURLString);
                        enterMain();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // The account exists already; the avatar can be set again later.
                        LogUtil.d(TAG, "updateAvatar onFailure: " + errorMessage);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "头像上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Registration has already succeeded, so a failed upload still ends on the
                        // main screen once the toast is queued.
                        enterMain();
                    }
                });
            }

            @Override
            public void onFailure(ApiRequest.RequestError error) {
                // An error code of -1 shows the app's http_failure string; other codes show the
                // server's description, or a fallback when it is empty.
                if (error.errorCode == -1) {
                    showError(getString(R.string.http_failure));
                } else {
                    showError(TextUtils.isEmpty(error.description) ? "注册失败" : error.description);
                }
            }
        });
    }

    /**
     * Callbacks can run off the UI thread, so the dismiss and the toast are posted to it.
     */
    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgress.dismiss();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Boots again as the new user, with the main screen as the only one left.
     */
    private void enterMain() {
        // Also posted to the UI thread, because the avatar and registration callbacks call it
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgress.dismiss();
                MainActivity.restart(context);
            }
        });
    }
}
