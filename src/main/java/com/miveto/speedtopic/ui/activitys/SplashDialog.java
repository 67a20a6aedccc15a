package com.miveto.speedtopic.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;

/**
 * Full-screen welcome shown over the main activity as soon as it is built. After a short display
 * it tells the listener whether a user is signed in; the listener hides and dismisses it.
 */
public class SplashDialog extends Dialog {

    private static final long SPLASH_DURATION = 1000;

    public interface SplashDialogListener {
        void splashDone(boolean isLogin);

        void unable(boolean isMaintenance);
    }

    private Handler handler = new Handler();

    private Runnable doneRunnable;

    public SplashDialog(Activity activity, final SplashDialogListener listener, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_splash);
        setCancelable(cancelable);

        doneRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isLogin = UserSharedPreferencesUtil.getInstance().isLogined();
                LogUtil.d("SplashDialog", "splashDone, isLogin: " + isLogin);
                listener.splashDone(isLogin);
            }
        };
        // A splash dismissed early (the activity went away) reports nothing.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(doneRunnable);
            }
        });

        show();
        handler.postDelayed(doneRunnable, SPLASH_DURATION);
    }
}
