/*
 * Stand-in for Mob SMSSDK (cn.smssdk): SMS verification. No SMS can be sent here, so asking for a
 * code sends nothing and reports success, and the one code that verifies any number is the
 * stand-in's code, VERIFICATION_CODE ("1234"); any other code fails.
 *
 * Every registered EventHandler hears afterEvent(event, result, data) on the main thread, after
 * the request call has returned: event EVENT_GET_VERIFICATION_CODE (2) or
 * EVENT_SUBMIT_VERIFICATION_CODE (3); result RESULT_COMPLETE (-1) with data null (2) or a
 * HashMap of "country" and "phone" (3), or RESULT_ERROR (0) with a Throwable as data.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSSDK {

    public static final String VERIFICATION_CODE = "1234";

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** There is no SMS service to sign in to. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    /** Reports the code as sent; nothing is sent. */
    public static void getVerificationCode(String country, String phone) {
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (VERIFICATION_CODE.equals(code)) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static void afterEvent(final int event, final int result, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventHandler> current;
                synchronized (handlers) {
                    current = new ArrayList<EventHandler>(handlers);
                }
                for (EventHandler handler : current) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
