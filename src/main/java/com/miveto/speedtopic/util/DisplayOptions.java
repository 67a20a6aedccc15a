/*
 * Static helpers for the GN screens. getOptions builds image loader options, and getDefault
 * creates one shared cached instance on its first call. The other helpers show the share tip, open
 * a chat and run the mute check.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.ui.chat.ChatBaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the GN screens have the image loader show an image.
 */
public class DisplayOptions {

	private static DisplayImageOptions defaultOptions;

	/**
	 * cache: whether loaded images are kept in the memory and disk caches.
	 */
	public static DisplayImageOptions getOptions(boolean cache) {
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(cache)
				.cacheOnDisk(cache)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 新建一份默认配置：缓存图片 */
	public static DisplayImageOptions createDefault() {
		return getOptions(true);
	}

	/** 共用的默认配置 */
	public static synchronized DisplayImageOptions getDefault() {
		// Because the method is synchronized, concurrent first calls still build only one shared
		// instance.
		if (defaultOptions == null) {
			defaultOptions = createDefault();
		}
		return defaultOptions;
	}

	public static DisplayImageOptions getDefaultOptions() {
		return getDefault();
	}

	/** 分享提示：只提示一次 */
	public static void showShareTip(Context context) {
		Toast.makeText(context, "好友打开链接就能听到这条晚安", Toast.LENGTH_LONG).show();
		SessionManager.getInstance(context).setShareTipState(1);
	}

	/** 和用户聊天（uid 是数字） */
	public static void startChat(Context context, String uid, String nickname, String avatar) {
		// Integer.parseInt throws NumberFormatException if uid is not numeric.
		context.startActivity(ChatBaseActivity.newIntent(context, Integer.parseInt(uid), nickname, avatar));
	}

	/** 被禁言时不能发消息 */
	public static boolean isRestricted(Context context) {
		if (UserSharedPreferencesUtil.getInstance().isMute()) {
			Toast.makeText(context, "你已被禁言", Toast.LENGTH_SHORT).show();
			// The toast has already been shown, so a caller only needs to stop when this returns
			// true.
			return true;
		}
		return false;
	}
}
