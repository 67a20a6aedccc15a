package com.miveto.speedtopic.util;

import android.graphics.Bitmap;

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
		if (defaultOptions == null) {
			defaultOptions = createDefault();
		}
		return defaultOptions;
	}

	public static DisplayImageOptions getDefaultOptions() {
		return getDefault();
	}
}
