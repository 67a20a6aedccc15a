/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the downloader with its timeouts, handed on to Universal Image Loader.
 */
package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class a extends BaseImageDownloader {

	public a(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}
}
