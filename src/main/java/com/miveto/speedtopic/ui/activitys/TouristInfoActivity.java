/*
 * Collects a visitor's birthday and gender before they can enter the main screen. Tapping the
 * birthday field opens a date picker, and the chosen day is kept in `birthday` as epoch seconds.
 * Tapping the gender field opens an action sheet that sets `gender` to 2 or 1. The next button
 * checks that both were chosen, stores them through TouristInfoKeeper, calls needReboot and
 * restarts MainActivity in a fresh task. A `birthday` of 1 and a `gender` below 1 mean that no
 * value has been chosen yet.
 */
package com.miveto.speedtopic.ui.activitys;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.ui.MainActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.widget.ActionSheet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TouristInfoActivity extends BaseActivity {
    private EditText edtBirthday;
    private EditText edtGender;
    private SimpleDateFormat sdf; // 时间格式化

    // 生日数据模型
    private long birthday = 1;

    // 性别数据模型
    private int gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourist_info);

        // 初始化日期格式
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        // 初始化控件
        initComponent();
    }

    /**
     * Must run after setContentView, because the lookups below need the layout. initNavgationBar
     * from BaseActivity has to come first, since it supplies tvNavTitle and ivNavLeft.
     */
    private void initComponent() {
        // 初始化导航栏
        initNavgationBar();
        tvNavTitle.setText("请先完善个人信息");

        // 初始化生日编辑框
        edtBirthday = (EditText) findViewById(R.id.edt_birthday);

        // 初始化性别编辑框
        edtGender = (EditText) findViewById(R.id.edt_gender);

        // 对导航栏添加事件
        ivNavLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 对生日控件添加事件
        edtBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取当前年月日
                Calendar birthDate = Calendar.getInstance();

                // 根据已有出生日期设置默认选择日期
                if (birthday != 1) {
                    // The stored value is in seconds, so it is scaled to milliseconds for
                    // Calendar; for example, 700000000 becomes 700000000000.
                    birthDate.setTimeInMillis(birthday * 1000);
                } else {
                    // The picker opens on 1992-06-06.
                    birthDate.set(1992, Calendar.JUNE, 6);
                }
                // Calendar.MONTH is zero-based, so June gives 5, which is the form
                // DatePickerDialog expects.
                int oYear = birthDate.get(Calendar.YEAR);
                int oMonth = birthDate.get(Calendar.MONTH);
                int oDay = birthDate.get(Calendar.DAY_OF_MONTH);

                Dialog dateDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            // Each click builds a new listener, so this flag lets a dialog pass
                            // only its first onDateSet call to updateBirthday; any repeat call
                            // from the same dialog is ignored.
                            boolean flagIsExcuted = false;

                            @Override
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

        // 对性别控件添加事件
        edtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet actionSheet = new ActionSheet(context);
                actionSheet.setCancelButtonTitle("取消");
                actionSheet.addItems("女", "男");
                actionSheet
                        .setItemClickListener(new ActionSheet.MenuItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                // Positions follow the order given to addItems: the first item
                                // (position 0) maps to 2 and the second to 1. Any other position
                                // leaves gender and the text unchanged.
                                switch (itemPosition) {
                                    case 0:
                                        gender = 2;
                                        edtGender.setText("女");
                                        break;
                                    case 1:
                                        gender = 1;
                                        edtGender.setText("男");
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                actionSheet.setCancelableOnTouchMenuOutside(true);
                actionSheet.showMenu();
            }
        });

        // 为下一步按钮添加事件
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
    }

    /**
     * 更新生日
     */
    private void updateBirthday(int year, int month, int day) {
        // getInstance starts at the current moment and set replaces only the year, month and day,
        // so the time of day at picking is carried into the stored value.
        Calendar birthDate = Calendar.getInstance();
        birthDate.set(year, month, day);

        // Integer division keeps whole seconds and drops the milliseconds; the next line scales
        // back up so the field shows the picked day as yyyy-MM-dd.
        birthday = birthDate.getTimeInMillis() / 1000;

        edtBirthday.setText(sdf.format(new Date(birthday * 1000)));
    }

    private void nextAction() {
        // birthday still at its initial 1 and gender still at its default 0 both mean "not
        // chosen"; each case shows a toast and returns before anything is stored.
        if (birthday == 1) {
            Toast.makeText(context, "请选择生日", Toast.LENGTH_SHORT).show();
            return;
        }
        if (gender < 1) {
            Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }

        // 游客资料持久化
        TouristInfoKeeper.getInstance().setGender(gender);
        TouristInfoKeeper.getInstance().setBirthday(birthday);
        MfApplication.getApplication().needReboot();

        // 重新启动进入首页
        Intent intent = new Intent(context, MainActivity.class);
        // The two flags are separate bits, so adding them equals OR-ing them. CLEAR_TASK, which
        // needs NEW_TASK, empties the current task so MainActivity becomes its root and this
        // screen is not left behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
