/*
 * Queries up to 100 recent image paths in the background, then on the main thread appends them to
 * the wall's photo list and refreshes its adapter.
 */
package com.miveto.speedtopic.ui.topic;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * 在后台查询最近的 100 张照片，再显示在照片墙
 */
class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<String>> {

	private final PhotoWallActivity activity;

	LoadPhotosTask(PhotoWallActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		return activity.queryLatestImages(100);
	}

	@Override
	protected void onPostExecute(ArrayList<String> photos) {
		// A null result leaves the list as it is, but the adapter is still notified.
		if (photos != null) {
			activity.photoList.addAll(photos);
		}
		activity.photoAdapter.notifyDataSetChanged();
	}
}
