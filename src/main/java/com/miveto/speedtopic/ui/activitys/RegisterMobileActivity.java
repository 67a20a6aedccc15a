/*
 * Second registration step: takes the profile values from RegisterCreateInfoActivity through the
 * intent, collects an area code, mobile number and password, and asks SMSSDK to send a
 * verification code before moving on to RegisterMobileCheckActivity. onCreate rejects an
 * incomplete profile. initMob then builds the SMS event handler, which is registered in onResume
 * and unregistered in onPause. Text watchers call checkEnable after every edit to toggle the next
 * button. nextAction confirms the number in a dialog, and sendCode first asks the server whether
 * the number is already registered. Only an unused number triggers the SMS request, whose outcome
 * arrives in the handler and is routed to afterSendCode.
 */
package com.miveto.speedtopic.ui.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.configs.Consts;
import com.miveto.speedtopic.core.network.ApiRequest;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.serviceapis.OthersAPI;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.LoadingProgress;
import com.miveto.speedtopic.utils.AreaCodeConst;
import com.miveto.speedtopic.utils.ValidateUtil;

import java.util.ArrayList;

public class RegisterMobileActivity extends BaseActivity {

    private EditText edtMobile;
    private EditText edtPassword;
    private EditText edtAreaCode;
    private Button btnNext;

    /**
     * Extra keys written by createIntent and read by onCreate, so the two must stay in step.
     */
    private static final String KEY_AVATAR = "key_avatar";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_BIRTHDAY = "key_birthday";
    private static final String KEY_HOMETOWN = "key_hometown";
    private static final String KEY_GENDER = "key_gender";


    /**
     * Area code without "+". nextAction overwrites it with the field's text with "+" removed.
     */
    private String areaCode = "86";
    private String mobile;
    private String password;
    private String avatarFile;
    private String name;
    private long birthday;
    private String hometown;
    private int gender;


    private LoadingProgress loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);

        Intent intent = getIntent();
        avatarFile = intent.getStringExtra(KEY_AVATAR);
        name = intent.getStringExtra(KEY_NAME);
        // The defaults, 1 for birthday and 0 for gender, mean "missing" and match the values
        // RegisterCreateInfoActivity uses for unset fields. An intent without these extras is
        // therefore rejected below.
        birthday = intent.getLongExtra(KEY_BIRTHDAY, 1);
        hometown = intent.getStringExtra(KEY_HOMETOWN);
        gender = intent.getIntExtra(KEY_GENDER, 0);

        if (TextUtils.isEmpty(avatarFile) || TextUtils.isEmpty(name)
                || birthday == 1 || TextUtils.isEmpty(hometown) || gender == 0) {
            Toast.makeText(context, "请先完善资料", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // initMob runs in onCreate, before onResume, so the handler exists by the time it is
            // registered.
            initMob();
            initComponent();
            bindEvent();
        }

    }

    public static Intent createIntent(Context context, String avatarFile, String name
            , long birthday, String hometown, int gender) {
        Intent intent = new Intent(context, RegisterMobileActivity.class);
        intent.putExtra(KEY_AVATAR, avatarFile);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_BIRTHDAY, birthday);
        intent.putExtra(KEY_HOMETOWN, hometown);
        intent.putExtra(KEY_GENDER, gender);
        return intent;
    }


    private void initComponent() {
        initNavgationBar();
        tvNavTitle.setText("设置账号");
        edtMobile = (EditText) findViewById(R.id.edt_mobile);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        edtAreaCode = (EditText) findViewById(R.id.edt_area_code);
        btnNext = (Button) findViewById(R.id.btn_next);

        checkEnable();
    }


    private void bindEvent() {
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shared by the mobile and area-code fields.
        TextWatcher recheckAfterEdit = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button state is re-evaluated after every edit of the mobile number and every
                // change of the area code, picked or typed.
                checkEnable();
            }
        };
        edtMobile.addTextChangedListener(recheckAfterEdit);
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Password edits re-run the same check.
                checkEnable();
            }
        });
        edtAreaCode.addTextChangedListener(recheckAfterEdit);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });

        edtAreaCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choiceAreaCodeAction();
            }
        });


    }

    /**
     * The fields are read only after checkEnable passes and are stored in the member fields that
     * sendCode and afterSendCode use later. Removing "+" means "+86" and "86" both give areaCode
     * "86", which the dialog shows as "(+86)" followed by the number.
     */
    private void nextAction() {
        if (checkEnable()) {
            mobile = edtMobile.getText().toString().trim();
            password = edtPassword.getText().toString().trim();
            areaCode = edtAreaCode.getText().toString().trim();
            areaCode = areaCode.replace("+", "");
            String fullMobile = "(+" + areaCode + ")" + mobile;
            // Only the positive button sends the code. The negative button just closes the dialog
            // so the number can be edited.
            new AlertDialog.Builder(context)
                    .setTitle("确认手机号码")
                    .setMessage("我们将发送验证码至\n" + fullMobile)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendCode();
                        }
                    }).setNegativeButton(R.string.modificaiton, null).show();
        }

    }

    /**
     * Lists the area names plus a trailing manual-entry item. codes[which] is read only when which
     * is within codes, so the extra item, or any area beyond the codes array, gives an empty code.
     */
    private void choiceAreaCodeAction() {
        String[] areas = AreaCodeConst.areas();
        final String[] codes = AreaCodeConst.codes();
        ArrayList<String> areaList = new ArrayList<String>();
        for (String area : areas) {
            areaList.add(area);
        }
        areaList.add("手动输入");
        final String[] mItems = areaList.toArray(new String[]{});
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择国际区号");
        builder.setItems(mItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String countryCode = "";
                if (which < codes.length) {
                    countryCode = codes[which];
                }
                edtAreaCode.setText(countryCode);

                // An empty code means manual entry. The click listener is removed so the field
                // stops acting as a picker and becomes editable. After a one-second delay it takes
                // focus and opens the soft keyboard.
                if (TextUtils.isEmpty(countryCode)) {
                    // manual entry: make the field editable and open the soft keyboard
                    edtAreaCode.setOnClickListener(null);
                    edtAreaCode.setFocusableInTouchMode(true);
                    edtAreaCode.setFocusable(true);
                    edtAreaCode.clearFocus();
                    edtAreaCode.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            edtAreaCode.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager) edtAreaCode.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(edtAreaCode, 0);
                        }
                    }, 1000);
                }
            }
        });
        builder.create().show();
    }

    private void initMob() {
        SMSSDK.initSDK(this, Consts.Mob.APPKEY, Consts.Mob.APPSECRET);
        eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // Null data is logged as an empty string.
                String dataStr = "";
                if (data != null) {
                    dataStr = data.toString();
                }
                LogUtil.d(TAG, "SMSSDK afterEvent, data: " + dataStr);
                // On a completed result only the get-code event moves the flow on; the other
                // events are only logged. Any result that is not complete reports failure through
                // afterSendCode.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    //回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码成功
                        LogUtil.d(TAG, "提交验证成功");
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码成功
                        LogUtil.d(TAG, "获取验证码成功");
                        afterSendCode(true);
                    } else if (event == 1) {
                        //返回支持发送验证码的国家列表
                        LogUtil.d(TAG, "返回支持发送验证码的国家列表");
                    }
                } else {
                    afterSendCode(false);
                    ((Throwable) data).printStackTrace();
                }
            }

        };
    }

    /**
     * Built by initMob. It stays null when onCreate finished early, which is why onResume and
     * onPause test it.
     */
    EventHandler eh;

    @Override
    protected void onResume() {
        super.onResume();
        if (eh != null) {
            SMSSDK.registerEventHandler(eh);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (eh != null) {
            SMSSDK.unregisterEventHandler(eh);
        }
    }

    private void sendCode() {
        loadingProgress = new LoadingProgress(context, "");
        loadingProgress.show();
        // The registration check runs first, and both callbacks switch to the UI thread before
        // touching the progress dialog or a toast. When the SMS request is made, the progress
        // dialog stays open until afterSendCode dismisses it.
        OthersAPI.checkMobileExist(mobile, areaCode,
                new OthersAPI.AccountExistCallback() {
                    @Override
                    public void onFailure(ApiRequest.RequestError err) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingProgress.dismiss();
                                Toast.makeText(context, "出错了", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(final boolean exist) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (exist) {
                                    loadingProgress.dismiss();
                                    Toast.makeText(context, "该手机号已经注册过了",
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // mobile not registered yet, send the code
                                    SMSSDK.getVerificationCode(areaCode, mobile);
                                }
                            }
                        });

                    }

                });
    }

    /**
     * Called from the SMSSDK handler, hence runOnUiThread. On success it passes all profile and
     * account values to the check screen.
     */
    private void afterSendCode(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog may be null if the handler fires before sendCode has created
                // it.
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                }
                if (success) {
                    startActivity(RegisterMobileCheckActivity.createIntent(context
                            , avatarFile, name, birthday, hometown, gender, mobile, areaCode, password));
                } else {
                    Toast.makeText(context, "发送验证码失败，请检查手机号或网络连接", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Enables the next button only when two conditions hold. The trimmed password must have 6 to
     * 20 characters. The mobile number must pass ValidateUtil.isMobileNO for area code 86, or have
     * at least 4 characters for any other code. For example, a 5-character password gives false
     * whatever the number. The button is dimmed to half opacity when disabled, and the same result
     * is returned so nextAction can reuse it.
     */
    private boolean checkEnable() {
        boolean res = true;
        String mobile = edtMobile.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        String areaCode = edtAreaCode.getText().toString().trim().replace("+", "");
        int passwordLength = password.length();
        if (passwordLength <= 5 || passwordLength >= 21) {
            res = false;
        } else if ("86".equals(areaCode)) {
            if (!ValidateUtil.isMobileNO(mobile)) {
                res = false;
            }
        } else {
            if (mobile.length() <= 3) {
                res = false;
            }
        }
        btnNext.setEnabled(res);
        btnNext.setAlpha(res ? 1f : 0.5f);
        return res;
    }
}
