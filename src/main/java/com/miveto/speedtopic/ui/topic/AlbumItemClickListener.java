package com.miveto.speedtopic.ui.topic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选中相册：回到照片墙，第一项（最近照片）为 code 200，其余为 code 100 和相册目录 folderPath。
 * Both photo walls (this package's and ui.activitys.multiphoto's) open this screen and stay under
 * it: the wall to bring back to the front is the activity that stops when this screen covers it.
 */
class AlbumItemClickListener implements AdapterView.OnItemClickListener {

	private final PhotoAlbumActivity activity;
	// 打开相册列表的照片墙，未见到时为应用所用的 multiphoto 照片墙
	private String wallClassName = com.miveto.speedtopic.ui.activitys.multiphoto.PhotoWallActivity.class
			.getName();

	AlbumItemClickListener(PhotoAlbumActivity activity) {
		this.activity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(new WallWatcher());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClassName(activity, wallClassName);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (position == 0) {
			intent.putExtra("code", 200);
		} else {
			intent.putExtra("code", 100);
			intent.putExtra("folderPath", activity.albums.get(position).path);
		}
		activity.startActivity(intent);
	}

	private class WallWatcher implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityStopped(Activity stopped) {
			if (stopped != activity) {
				wallClassName = stopped.getClass().getName();
			}
		}

		@Override
		public void onActivityDestroyed(Activity destroyed) {
			if (destroyed == activity) {
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}

		@Override
		public void onActivityCreated(Activity a, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityResumed(Activity a) {
		}

		@Override
		public void onActivityPaused(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle outState) {
		}
	}
}
