package com.miveto.speedtopic.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.NotificationUtils;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.activity.LoginActivity;
import com.miveto.speedtopic.ui.base.BaseActivity;

/**
 * Shown when the server rejects the token (401). The stored session is cleared at once; the only
 * way on is to sign in again.
 */
public class NeedLoginDialogActivity extends BaseActivity {

    /**
     * Every rejected request asks for this screen, so only the first of a burst shows it.
     */
    private static boolean isShowing = false;

    private boolean shownHere = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowing) {
            finish();
            return;
        }
        isShowing = true;
        shownHere = true;
        setContentView(R.layout.activity_need_login_dialog);

        UserSharedPreferencesUtil.getInstance().clearAllData();
        MfApplication.getApplication().updateLoginUser();
        IMCore.getInstance().stop();
        NotificationUtils.cancelAllNotification();

        findViewById(R.id.btn_relogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloginAction();
            }
        });
    }

    @Override
    public void onBackPressed() {
        reloginAction();
    }

    /**
     * The screens of the old session are closed, and the next main screen boots afresh.
     */
    private void reloginAction() {
        MfApplication.getApplication().needReboot();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shownHere) {
            isShowing = false;
        }
    }
}
