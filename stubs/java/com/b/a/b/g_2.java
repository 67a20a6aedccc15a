/*
 * Stand-in for the obfuscated image loader (Universal Image Loader shapes): 
 * the loader, handed on to Universal Image Loader's.
 */
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class g_2 extends ImageLoader {

	private static final g_2 INSTANCE = new g_2();

	public static g_2 a() {
		return INSTANCE;
	}

	public void a(h configuration) {
		init(configuration.configuration);
	}

	public void a(String uri, ImageView imageView) {
		displayImage(uri, imageView);
	}

	public void a(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options);
	}
}
