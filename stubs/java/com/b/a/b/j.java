/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the configuration builder, handed on to Universal Image Loader's.
 */
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class j {

	private final ImageLoaderConfiguration.Builder builder;

	public j(Context context) {
		builder = new ImageLoaderConfiguration.Builder(context);
	}

	public j a(int threadPoolSize) {
		builder.threadPoolSize(threadPoolSize);
		return this;
	}

	public j b(int threadPriority) {
		builder.threadPriority(threadPriority);
		return this;
	}

	public j a() {
		builder.denyCacheImageMultipleSizesInMemory();
		return this;
	}

	public j c(int diskCacheSize) {
		builder.diskCacheSize(diskCacheSize);
		return this;
	}

	public j a(FileNameGenerator generator) {
		builder.diskCacheFileNameGenerator(generator);
		return this;
	}

	public j a(com.b.a.b.a.h order) {
		builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
		return this;
	}

	public j a(DiskCache diskCache) {
		builder.diskCache(diskCache);
		return this;
	}

	public j a(ImageDownloader downloader) {
		builder.imageDownloader(downloader);
		return this;
	}

	public h b() {
		return new h(builder.build());
	}
}
