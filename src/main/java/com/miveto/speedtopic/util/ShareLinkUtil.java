/*
 * Opens the system chooser for a plain-text ACTION_SEND whose subject is the title and whose text
 * is the title followed directly by the URL.
 */
package com.miveto.speedtopic.util;

import android.content.Context;
import android.content.Intent;

/**
 * 把链接交给系统分享（标题加链接的文字）
 */
public class ShareLinkUtil {

	public static void share(Context context, String title, String url, String img) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
