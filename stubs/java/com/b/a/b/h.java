/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the loader's configuration.
 */
package com.b.a.b;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class h {

	final ImageLoaderConfiguration configuration;

	h(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}
}
