/*
 * Base for the main screen that runs a boot step once per process. On the first creation reported
 * by MfApplication, it marks the app booted, opens a SplashDialog and calls onBoot. The dialog's
 * listener then either shows the content through onShowFront, sends the user to EntryActivity, or
 * opens UnableActivity. Later creations skip the splash and show the content at once. The screen
 * exits only on a second back press within two seconds, and a static flag tells whether it is in
 * the foreground.
 */
package com.miveto.speedtopic.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.TouristInfoKeeper;
import com.miveto.speedtopic.ui.activity.UnableActivity;
import com.miveto.speedtopic.ui.activitys.EntryActivity;
import com.miveto.speedtopic.ui.activitys.SplashDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseMainActivity extends AppCompatActivity {

    // active
    public static boolean isActive = false;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always takes the toast branch.
     */
    private long mExitTime;
    private SplashDialog splashDialog = null;

    abstract protected void onBoot();

    abstract protected void onShowFront();

    abstract protected void beforeFinish();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoBoot();
    }

    private void autoBoot() {
        LogUtil.d("autoBoot", "isBooted: " + MfApplication.getApplication().isBooted());
        // The booted flag is set before the splash opens, so an activity created again in the same
        // process takes the else path.
        if (!MfApplication.getApplication().isBooted()) {
            MfApplication.getApplication().updateBooted();

            showSplashDialog();
            onBoot();
        } else {
            // 加载之前的界面
            this.loadPage();

        }
    }

    // splash
    private void loadPage() {
        this.onShowFront();

        // Delay remove welcome view.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideSplashDialog();
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onDestroy() {
        this.hideSplashDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    // finish
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: a press at time t shows the toast and stores t. A second press at t+1500 ms
            // finishes the screen; one at t+2500 ms shows the toast again and stores the new time.
            if (System.currentTimeMillis() - mExitTime > 2000L) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                MobclickAgent.onKillProcess(this);

                beforeFinish();
                finish();
            }
            handled = true;
        }
        return handled ? true : super.onKeyDown(keyCode, event);
    }

    SplashDialog.SplashDialogListener splashDialogListener = new SplashDialog.SplashDialogListener() {
        @Override
        public void splashDone(boolean isLogin) {
            if (!isLogin) {
                // A guest who is not logged in goes on to the content only when a stored gender
                // above 0 exists. Otherwise the entry flow starts and this screen closes.
                if (TouristInfoKeeper.getInstance().getGender() > 0) {
                    loadPage();
                } else {
                    Intent intent = new Intent(BaseMainActivity.this, EntryActivity.class);
                    startActivity(intent);
                    hideSplashDialog();
                    finish();
                }
            } else {
                loadPage();
            }
        }

        @Override
        public void unable(boolean isMaintenance) {
            // The content is still loaded behind the unable screen.
            startActivity(UnableActivity.newIntent(BaseMainActivity.this, isMaintenance));
            loadPage();
        }
    };

    private void showSplashDialog() {
        // 欢迎框
        splashDialog = new SplashDialog(this, splashDialogListener, false);
    }

    private void hideSplashDialog() {
        if (splashDialog != null) {
            // The dialog is hidden and dismissed, then the field is cleared so later calls do
            // nothing.
            splashDialog.hide();
            splashDialog.dismiss();
            splashDialog = null;
        }
    }
}
