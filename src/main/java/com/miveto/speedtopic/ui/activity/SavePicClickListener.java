/*
 * Saves the gallery image that is currently shown as a JPEG in a speedtopic folder under the
 * public Pictures directory. The image is downloaded or decoded on a new thread, and the result is
 * reported back on the UI thread.
 */
package com.miveto.speedtopic.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.miveto.speedtopic.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存当前图片到相册目录（Pictures/speedtopic），在后台读图和写文件
 */
class SavePicClickListener implements View.OnClickListener {

	private final TouchGalleryActivity activity;

	SavePicClickListener(TouchGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Item and media type are read before the thread starts, so paging on during the save does
		// not change what gets saved.
		final String item = activity.itemList.get(activity.position);
		// A mediaType of 2 treats the item as a URL to download; any other value treats it as a
		// local file path.
		final boolean isUrl = activity.mediaType == 2;
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = isUrl ? StringUtils.loadBitmap(item) : BitmapFactory.decodeFile(item);
				File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "speedtopic");
				// The file is named after the current time in milliseconds, so a value of 1234
				// gives 1234.jpg.
				final File file = new File(dir, System.currentTimeMillis() + ".jpg");
				boolean saved = false;
				// A null bitmap, or a folder that neither exists nor can be created, skips the
				// write and leaves saved false.
				if (bitmap != null && (dir.exists() || dir.mkdirs())) {
					try {
						FileOutputStream out = new FileOutputStream(file);
						// JPEG at quality 90. Both a false result from compress and any exception
						// count as not saved.
						saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.close();
					} catch (Exception e) {
						saved = false;
					}
				}
				final boolean ok = saved;
				// Toasts must be shown on the UI thread, so the result is posted back to it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, ok ? "图片已保存到" + file.getParent() : "保存失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
