package com.miveto.speedtopic.ui.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.a.a.a_2;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.LogUtil;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.models.BaseJson;
import com.miveto.speedtopic.util.RequestParams;

import org.json.JSONObject;

/**
 * Full-screen welcome shown over the main activity as soon as it is built. After a short display
 * it asks the boot service whether the app can start: without an answer, or under maintenance, it
 * tells the listener unable; otherwise whether a user is signed in. The listener hides and
 * dismisses it.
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
                RequestParams params = new RequestParams();
                params.addBaseParams(getContext());
                params.addParam("action", "get_status");
                String url = getContext().getString(R.string.server_url) + "/app_boot";
                new a_2(25000).a(com.a.a.c.b.d.GET, url, params, new com.a.a.e.a() {
                    @Override
                    public void onSuccess(BaseJson json) {
                        if (!isShowing()) return;
                        try {
                            if (new JSONObject(json.getData()).optBoolean("maintenance")) {
                                listener.unable(true);
                                return;
                            }
                        } catch (Exception e) {
                            onFailure(-1, json.getData());
                            return;
                        }
                        boolean isLogin = UserSharedPreferencesUtil.getInstance().isLogined();
                        LogUtil.d("SplashDialog", "splashDone, isLogin: " + isLogin);
                        listener.splashDone(isLogin);
                    }

                    @Override
                    public void onFailure(int errorNo, String errorMsg) {
                        if (isShowing()) listener.unable(false);
                    }
                });
            }
        };
        // A splash dismissed early (the activity went away) reports nothing, nor does its answer.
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
