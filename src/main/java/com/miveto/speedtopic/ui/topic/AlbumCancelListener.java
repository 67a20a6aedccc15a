/*
 * On click, leaves the album list without choosing an album by calling the activity's
 * returnToSource.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 取消：不选照片，回到打开照片墙的页面
 */
class AlbumCancelListener implements View.OnClickListener {

	private final PhotoAlbumActivity activity;

	AlbumCancelListener(PhotoAlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.returnToSource();
	}
}
