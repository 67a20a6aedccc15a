/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the storage helper, handed on to Universal Image Loader's.
 */
package com.b.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class h {

	public static File a(Context context, String cacheDir) {
		return StorageUtils.getOwnCacheDirectory(context, cacheDir);
	}
}
