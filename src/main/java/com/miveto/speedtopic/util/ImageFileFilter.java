package com.miveto.speedtopic.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.miveto.speedtopic.utils.Utility;

/**
 * What the photo picker screens count as an image, and whether the storage they read is there.
 */
public class ImageFileFilter {

	/** 按文件名后缀判断是否图片，与 TP 的照片墙同一规则 */
	public static boolean isImage(String fileName) {
		return Utility.isImage(fileName);
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
