/*
 * Closes the gallery activity on any item click; the clicked position is ignored, so every image
 * behaves the same way.
 */
package com.miveto.speedtopic.ui.activity;

import com.miveto.speedtopic.widget.touchgallery.GalleryViewPager;

/**
 * 点图片：关闭大图
 */
class GalleryItemClickListener implements GalleryViewPager.OnItemClickListener {

	private final TouchGalleryActivity activity;

	GalleryItemClickListener(TouchGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClicked(int position) {
		activity.finish();
	}
}
