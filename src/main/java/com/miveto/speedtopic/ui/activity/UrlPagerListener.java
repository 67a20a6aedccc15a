/*
 * Keeps the gallery's position in step with the page on screen, so the save button's lookup in
 * itemList picks the image currently shown.
 */
package com.miveto.speedtopic.ui.activity;

import com.miveto.speedtopic.widget.touchgallery.BasePagerAdapter;

/**
 * 翻到的图片是当前要保存的
 */
class UrlPagerListener implements BasePagerAdapter.OnItemChangeListener {

	private final TouchGalleryActivity activity;

	UrlPagerListener(TouchGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemChange(int currentPosition) {
		activity.position = currentPosition;
	}
}
