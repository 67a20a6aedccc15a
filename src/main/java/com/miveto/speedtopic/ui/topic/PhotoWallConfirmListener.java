/*
 * Hands the selected photos back to the screen named by sourceClass. It starts that screen with
 * CLEAR_TOP, which reuses the instance already in the task and closes the screens above it.
 */
package com.miveto.speedtopic.ui.topic;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import static com.miveto.speedtopic.ui.activitys.multiphoto.PhotoWallActivity.SELECT_OK;

/**
 * 确定：回到打开照片墙的页面（key_source_class），与 TP 的照片墙一样交回 key_result（100 选了照片，101 没选）和
 * key_result_paths（选中照片的路径）
 */
class PhotoWallConfirmListener implements View.OnClickListener {

	private final PhotoWallActivity activity;

	PhotoWallConfirmListener(PhotoWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> paths = activity.getSelectedPhotos();
		Intent intent = new Intent();
		intent.setClassName(activity, activity.sourceClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A null selection sends SELECT_OK + 1 instead of SELECT_OK, and the key_result_paths
		// extra is then null.
		intent.putExtra("key_result", paths != null ? SELECT_OK : SELECT_OK + 1);
		intent.putStringArrayListExtra("key_result_paths", paths);
		activity.startActivity(intent);
	}
}
