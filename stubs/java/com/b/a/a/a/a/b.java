/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * a disk cache without limits, handed on to Universal Image Loader.
 */
package com.b.a.a.a.a;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

public class b extends UnlimitedDiskCache {

	public b(File cacheDir) {
		super(cacheDir);
	}
}
