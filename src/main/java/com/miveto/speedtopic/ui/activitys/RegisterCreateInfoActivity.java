/*
 * Collects the profile for registration (avatar, birthday, hometown and gender) for a name passed
 * in through the launching intent, and hands everything on to RegisterMobileActivity. onCreate
 * reads the name and finishes at once if it is empty. Otherwise it binds the views and their click
 * handlers and creates a CropperHelper whose callback stores the cropped avatar path. Each picker
 * writes into its field and calls checkEnable, and onActivityResult must pass every result to the
 * cropper as well as handle the city picker. nextAction checks the fields in a fixed order and
 * toasts the first one that is missing before starting the next screen.
 */
package com.miveto.speedtopic.ui.activitys;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.CropperHelper;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;
import com.miveto.speedtopic.ui.setting.SelectCityProvinceActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @description 填写资料
 */
public class RegisterCreateInfoActivity extends BaseActivity {


    private TextView tvName;
    private ImageView imgAvatar;
    private EditText edtBirthday;
    private EditText edtHometown;
    private EditText edtGender;
    private Button btnNext;

    /**
     * Extra key used by both createIntent and onCreate, so the two must use the same string.
     */
    private static final String KEY_NAME = "key_name";
    private String name;
    private String avatarFile;
    /**
     * Birthday in seconds since the epoch. The value 1 means "not chosen yet" and is tested by the
     * birthday click handler and by nextAction, so a real birthday must never be stored as 1.
     */
    private long birthday = 1;
    private String hometown;
    /**
     * Gender code set by the gender sheet: 2 for the first item, 1 for the second, and 0 until one
     * is picked. nextAction rejects anything below 1.
     */
    private int gender;


    private SimpleDateFormat sdf;
    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    public static final int UPDATE_CITY = 0xE;

    private CropperHelper cropperHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_create_info);

        // The name is required. Without it the activity finishes before any view is bound, so the
        // view fields and cropperHelper stay null.
        name = getIntent().getStringExtra(KEY_NAME);
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "请填写名称", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Formats the birthday shown in edtBirthday, for example 1992-06-06.
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            initComponent();
            bindEvent();
            // The cropper callback fills avatarFile and shows the image. Memory and disk caching
            // are turned off so Glide reads the file again on each load instead of reusing an
            // earlier bitmap.
            cropperHelper = new CropperHelper(this, new CropperHelper.PhotoCropCallBack() {
                @Override
                public void onFailed(String message) {
                    Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPhotoCropped(String croppedPath) {
                    avatarFile = croppedPath;
                    Glide.with(context).load(avatarFile)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imgAvatar);
                    checkEnable();
                }
            });
        }
    }

    /**
     * Builds the intent for this screen. onCreate finishes immediately if name is null or empty.
     */
    public static Intent createIntent(Context context, String name) {
        Intent intent = new Intent(context, RegisterCreateInfoActivity.class);
        intent.putExtra(KEY_NAME, name);
        return intent;
    }


    private void initComponent() {
        // The navigation bar is set up first because tvNavTitle here and ivNavLeft in bindEvent
        // are used right after.
        initNavgationBar();
        tvNavTitle.setText("填写资料");
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);
        edtBirthday = (EditText) findViewById(R.id.edt_birthday);
        edtHometown = (EditText) findViewById(R.id.edt_hometown);
        edtGender = (EditText) findViewById(R.id.edt_gender);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvName.setText(name);
        checkEnable();
    }


    private void bindEvent() {
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheet sheetView = new ActionSheet(context);
                sheetView.setCancelButtonTitle("取消");
                // Item positions follow the order given here: 0 is the camera and 1 is the
                // gallery.
                sheetView.addItems("拍照", "相册");
                sheetView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        switch (itemPosition) {
                            case 0:
                                cropperHelper.cropFromCamera();
                                break;
                            case 1:
                                cropperHelper.cropFromGallery();
                                break;
                        }
                    }
                });
                sheetView.setCancelableOnTouchMenuOutside(true);
                sheetView.showMenu();
            }
        });
        edtBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar birthDate = Calendar.getInstance();
                // Opens the picker on the stored birthday, converted from seconds back to
                // milliseconds, or on 6 June 1992 while none has been chosen. Calendar months are
                // zero-based, so Calendar.JUNE is 5.
                if (birthday != 1) {
                    birthDate.setTimeInMillis(birthday * 1000);
                } else {
                    birthDate.set(1992, Calendar.JUNE, 6);
                }
                int oYear = birthDate.get(Calendar.YEAR);
                int oMonth = birthDate.get(Calendar.MONTH);
                int oDay = birthDate.get(Calendar.DAY_OF_MONTH);
                Dialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    // Lets onDateSet apply a date only once per dialog, even if the listener is
                    // called more than once.
                    boolean flagIsExcuted = false;

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (!flagIsExcuted) {
                            updateBirthday(year, monthOfYear, dayOfMonth);
                            flagIsExcuted = true;
                        }
                    }
                }, oYear, oMonth, oDay);
                dateDialog.setTitle(R.string.select_date);
                dateDialog.show();
            }
        });
        edtHometown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectCityProvinceActivity.class);
                // The picker's answer comes back in onActivityResult under UPDATE_CITY.
                startActivityForResult(intent, UPDATE_CITY);
            }
        });

        edtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet actionSheet = new ActionSheet(context);
                actionSheet.setCancelButtonTitle("取消");
                actionSheet.addItems("女", "男");
                actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
                    @Override
                    public void onItemClick(int itemPosition) {
                        switch (itemPosition) {
                            case 0:
                                // Item 0 ("女") maps to gender 2 and item 1 ("男") maps to 1.
                                gender = 2;
                                edtGender.setText("女");
                                break;
                            case 1:
                                gender = 1;
                                edtGender.setText("男");
                                break;
                        }
                        checkEnable();
                    }
                });
                actionSheet.setCancelableOnTouchMenuOutside(true);
                actionSheet.showMenu();
            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAction();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the cropper first, so camera and gallery results reach it whatever
        // request code they carry.
        cropperHelper.handleActivityResult(requestCode, resultCode, data);
        // The city picker signals success with RESULT_FIRST_USER, not RESULT_OK. hometown becomes
        // "province city", for example "广东 深圳".
        if (requestCode == UPDATE_CITY && resultCode == RESULT_FIRST_USER) {
            String city = data.getStringExtra("city");
            String province = data.getStringExtra("province");
            hometown = province + " " + city;
            edtHometown.setText(hometown);
            checkEnable();
        }
    }

    /**
     * Only the first failing check is reported, in this order: avatar, a name of at least 2
     * characters, birthday, hometown, gender. On success all five values go to
     * RegisterMobileActivity, whose onCreate repeats the same emptiness checks.
     */
    private void nextAction() {
        if (TextUtils.isEmpty(avatarFile)) {
            Toast.makeText(context, "请设置头像", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name) || name.length() < 2) {
            Toast.makeText(context, "请输入名称,2个字以上", Toast.LENGTH_SHORT).show();
        } else if (birthday == 1) {
            Toast.makeText(context, "请选择生日", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(hometown)) {
            Toast.makeText(context, "请选择家乡", Toast.LENGTH_SHORT).show();
        } else if (gender < 1) {
            Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
        } else if (!checkEnable()) {
            Toast.makeText(context, "请先完善资料", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(RegisterMobileActivity.createIntent(context, avatarFile, name,
                    birthday, hometown, gender));
        }


    }

    /**
     * Calendar.getInstance carries the current time of day, so birthday is the picked date at that
     * clock time. Dividing by 1000 drops the milliseconds. The text is formatted back from the
     * stored seconds, for example 1992-06-06.
     */
    private void updateBirthday(int year, int month, int day) {
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(year, month, day);
        birthday = birthDate.getTimeInMillis() / 1000;
        edtBirthday.setText(sdf.format(new java.util.Date(birthday * 1000)));
        checkEnable();
    }

    private boolean checkEnable() {
        return true;
    }
}
