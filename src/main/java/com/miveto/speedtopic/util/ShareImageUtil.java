/*
 * Shares through ShareLinkUtil, with the image URL added to the link after a space.
 */
package com.miveto.speedtopic.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * 带图分享：交给系统分享，图片网址接在文字后
 */
public class ShareImageUtil {

	public static void share(Context context, String url, String title, String desc, String img) {
		ShareLinkUtil.share(context, title, url + " " + img, img);
	}

	public static void share(Context context, String url, String title, String desc, ArrayList<String> imgs) {
		// An empty list passes "" as the image, so the link ends with a trailing space.
		share(context, url, title, desc, imgs.isEmpty() ? "" : imgs.get(0));
	}
}
