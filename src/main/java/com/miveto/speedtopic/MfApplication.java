package com.miveto.speedtopic;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.b.a.a.a.a.b;
import com.b.a.a.a.b.c;
import com.b.a.b.d.a;
import com.b.a.b.g_2;
import com.b.a.b.j;
import com.b.a.c.h;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.util.CryptoUtil;
import com.miveto.speedtopic.util.Logger;
import com.miveto.speedtopic.util.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Application subclass. onCreate publishes the instance through getInstance and the static
 * mainHandler, so both are null until onCreate runs.
 */
public class MfApplication extends Application {

	static MfApplication instance;

	public static Handler mainHandler;

	/**
	 * userId starts as "0", which is non-empty, so the login check depends on token.
	 */
	public String userId = "0";

	public String token = "";

	public SessionManager sessionStore;

	public float ratio;

	public List<String> tags = new ArrayList<String>();;

	public int currentIndex = -1;

	public int previousIndex = -1;

	private int pendingIndex = -1;

	private boolean working;

	private Handler handler;

	public MfApplication() {
		super();
		working = false;
		// The handler is built in the constructor, before onCreate, so onCreate can expose it as
		// mainHandler.
		handler = new MainHandler(this);
	}

	public static MfApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static MfApplication getApplication() {
		return instance;
	}

	public void setDoing(boolean isDoing) {
		if (isDoing) {
			working = true;
			Logger.log("isDoing", "进行中");
		} else {
			working = false;
			Logger.log("isDoing", "非进行中");
		}
	}

	/**
	 * Needs a non-empty userId and a token longer than five characters. A five-character token
	 * such as "abcde" counts as logged out.
	 */
	public boolean isLoggedIn() {
		if (TextUtils.isEmpty(userId) || userId.length() <= 0
				|| TextUtils.isEmpty(token) || token.length() <= 5) {
			return false;
		}
		return true;
	}

	/**
	 * 提交任务完成信息，参数加密后以 POST 发送
	 */
	final void submitTaskDone(final int adType, final int adId,
			final String packageName, final float amount) {
		// The JSON parameters, including a code built from the method name, are encrypted into the
		// single POST field "task". Any exception is printed and swallowed, so then no request is
		// sent and TaskDoneCallback never runs.
		String api_url = sessionStore.getApiUrl() + "task_done";
		try {
			JSONObject params = new JSONObject();
			params.put("ad_type", adType);
			params.put("ad_id", adId);
			params.put("ad_package_name", packageName);
			params.put("amount", amount);
			String methodString = "task_done";
			params.put("code", StringUtils.makeCode(methodString));
			String encodeStr = CryptoUtil.encrypt(params.toString(), "YOUR_KEY");
			Logger.log("mApplication", "encodeStr=>" + encodeStr.toString());
			RequestParams requestparams = new RequestParams();
			requestparams.put("task", encodeStr);
			requestparams.setContext(instance);
			new com.a.a.a_2().a(com.a.a.c.b.d.POST, api_url, requestparams,
					new TaskDoneCallback(MfApplication.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance must be set first: SessionManager.getInstance receives it, and submitTaskDone
		// passes it as the request context.
		instance = this;
		sessionStore = SessionManager.getInstance(instance);
		mainHandler = handler;
		initImageLoader(instance);
	}

	public static void initImageLoader(Context context) {
		File cacheDir = h.a(context, "SpeedSense/Cache");
		com.b.a.b.h config = new j(
				context)
				.a(3).b(3).a()
				.c(52428800)
				.a(new c())
				.a(com.b.a.b.a.h.LIFO)
				.a(new b(cacheDir))
				.a(new a(context, 5000, 30000))
				.b();
		g_2.a().a(config);
	}
}
