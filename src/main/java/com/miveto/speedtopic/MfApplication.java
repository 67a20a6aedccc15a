/*
 * Holds process-wide state for the app: a static instance reachable from anywhere, the signed-in
 * user id and token, a session store, a shared temp map, a booted flag and the last location fix.
 * onCreate must run before any other method here, because it sets the instance, session store,
 * main handler, image loader, Realm default configuration, login user and location client that the
 * other methods use. Sign-in state is reloaded from UserSharedPreferencesUtil by updateLoginUser
 * and checked by isLoggedIn. The sync methods hand work to the IM, feed and notice APIs and then
 * run a caller's follow-up action.
 */
package com.miveto.speedtopic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.miveto.speedtopic.core.FurtherAction;
import com.miveto.speedtopic.fayeim.IMCore;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.helpers.serviceapis.FeedsConversationAPI;
import com.miveto.speedtopic.helpers.serviceapis.OthersAPI;
import com.miveto.speedtopic.realms.FeedConversation;
import com.miveto.speedtopic.realms.MyRealmMigration;
import com.miveto.speedtopic.util.SessionManager;
import com.miveto.speedtopic.util.StringUtils;
import com.miveto.speedtopic.util.CryptoUtil;
import com.miveto.speedtopic.util.Logger;
import com.miveto.speedtopic.util.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.json.JSONObject;

public class MfApplication extends Application {

	/**
	 * Null until onCreate assigns it, so getInstance, getContext and getApplication all return
	 * null if called before that.
	 */
	static MfApplication instance;

	/**
	 * Static copy of handler, published in onCreate so code without an application reference can
	 * reach it.
	 */
	public static Handler mainHandler;

	/**
	 * Starts as "0", and updateLoginUser falls back to "0" when no user id is stored; since "0" is
	 * not empty, isLoggedIn then depends on the token alone.
	 */
	public String userId = "0";

	public String token = "";

	public SessionManager sessionStore;

	public float ratio;

	public List<String> tags = new ArrayList<String>();

	public int currentIndex = -1;

	public int previousIndex = -1;

	private int pendingIndex = -1;

	private boolean working;

	private Handler handler;

	/**
	 * Objects handed from one screen to the next.
	 */
	public HashMap<String, Object> tempData = new HashMap<String, Object>();

	public AMapLocationClient locationClient;

	public AMapLocation currentLocation;

	/**
	 * True until the device is registered with the push service under the user's pusher ID.
	 */
	public boolean notRegisteredPush = true;

	/**
	 * Kept only in memory, so each new process starts with false; updateBooted sets it and
	 * needReboot clears it.
	 */
	private boolean booted = false;

	public MfApplication() {
		super();
		working = false;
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

	/**
	 * Sets working and logs the new state under the tag isDoing.
	 */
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
	 * Example: userId "42" with token "abcdef" (6 characters) counts as signed in, while token
	 * "abcde" (5 characters) does not; with the defaults "0" and "" it returns false because of
	 * the empty token.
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
		// Needs sessionStore, so this only works after onCreate has run.
		String apiUrl = sessionStore.getApiUrl() + "task_done";
		try {
			JSONObject params = new JSONObject();
			params.put("ad_type", adType);
			params.put("ad_id", adId);
			params.put("ad_package_name", packageName);
			params.put("amount", amount);
			String methodString = "task_done";
			// The request code is built from the same method name that ends the URL.
			params.put("code", StringUtils.makeCode(methodString));
			// The whole JSON, code included, is encrypted into one string and sent as the single
			// form field task.
			String encodeStr = CryptoUtil.encrypt(params.toString(), "YOUR_KEY");
			Logger.log("mApplication", "encodeStr=>" + encodeStr);
			RequestParams requestParams = new RequestParams();
			requestParams.put("task", encodeStr);
			requestParams.setContext(instance);
			// Response handling is left to TaskDoneCallback, which receives this application.
			new com.a.a.a_2().a(com.a.a.c.b.d.POST, apiUrl, requestParams,
					new TaskDoneCallback(MfApplication.this));
		} catch (Exception e) {
			// Any failure while building, encrypting or starting the request is printed and
			// swallowed, so no request goes out and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Booted: the splash and the start of the signed-in services ran in this process.
	 */
	public boolean isBooted() {
		return booted;
	}

	public void updateBooted() {
		booted = true;
	}

	public void needReboot() {
		booted = false;
	}

	/**
	 * Called after sign-in or sign-out, so that isLoggedIn reads the signed-in user.
	 */
	public void updateLoginUser() {
		// Missing values fall back to "0" and "", the same values the fields start with, so a
		// signed-out state reads as not logged in.
		UserSharedPreferencesUtil sp = UserSharedPreferencesUtil.getInstance();
		userId = sp.getUserID() == null ? "0" : sp.getUserID();
		token = sp.getAccessToken() == null ? "" : sp.getAccessToken();
	}

	public void startLocation() {
		// locationClient is built in onCreate in one-shot mode, so each call asks for a single
		// fix, delivered to the listener set there.
		locationClient.startLocation();
	}

	public void registerThirdPartyPush(String pusherID) {
		// Binds pusherID as this device's alias with the push SDK; notRegisteredPush is not
		// changed here.
		PushManager.getInstance().bindAlias(this, pusherID);
	}

	public void syncUnreadMessages(FurtherAction furtherAction) {
		IMCore.getInstance().fetchUnreadMessages(furtherAction);
	}

	public void syncUnreadFeedConversation(final FurtherAction furtherAction) {
		// Asks for the newest conversations; the returned list is ignored, and furtherAction runs
		// on completion only when it is not null.
		FeedsConversationAPI.syncFeedConversationsWithRequestDirection(FeedsConversationAPI.RequestDirection.New,
				new FeedsConversationAPI.RequestFeedConversationsCallBack() {
					@Override
					public void onCompletion(List<FeedConversation> conversations) {
						if (furtherAction != null) {
							furtherAction.execute();
						}
					}
				});
	}

	public void syncUnreadNotices(FurtherAction furtherAction) {
		OthersAPI.syncUnreadNoticesAndDoFurtherAction(furtherAction);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so the static getters return this object to everything
		// started below.
		instance = this;
		sessionStore = SessionManager.getInstance(instance);
		// Publishes the handler built in the constructor.
		mainHandler = handler;
		initImageLoader(instance);
		// Schema version 5 is the one MyRealmMigration migrates to.
		Realm.init(this);
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(5)
				.migration(new MyRealmMigration()).build());
		// Loads the stored user so isLoggedIn is right from the first screen.
		updateLoginUser();
		// The location of the user, kept in currentLocation and announced to the screens.
		locationClient = new AMapLocationClient(this);
		// One-shot mode: startLocation has to be called again each time a fresh fix is wanted.
		locationClient.setLocationOption(new AMapLocationClientOption().setOnceLocation(true));
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// Fixes with a non-zero error code are dropped, so currentLocation keeps the last
				// good fix, or stays null if none has come yet.
				if (location.getErrorCode() == 0) {
					currentLocation = location;
					// The broadcast carries no extras; receivers read currentLocation from the
					// application.
					sendBroadcast(new Intent("android.intent.action.BROADCAST_LOCATION_UPDATE"));
				}
			}
		});
	}

	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "SpeedSense/Cache");
		// Three loader threads at priority 3, one cached size per image in memory, newest requests
		// served first (LIFO), and a 5000 ms connect and 30000 ms read timeout for downloads;
		// 52428800 bytes is 50 x 1024 x 1024, that is 50 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(52428800)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
