/*
 * The wall's back view calls openAlbumList so another album can be chosen.
 */
package com.miveto.speedtopic.ui.topic;

import android.view.View;

/**
 * 返回：打开相册列表，换一个相册
 */
class PhotoWallBackListener implements View.OnClickListener {

	private final PhotoWallActivity activity;

	PhotoWallBackListener(PhotoWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openAlbumList();
	}
}
