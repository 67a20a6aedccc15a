/*
 * Wraps PhotoWallAdapter for the photo grid. It passes the selection limit through and makes
 * clearSelectionMap callable from outside as clearSelection.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import android.app.Activity;

import com.miveto.speedtopic.ui.activitys.multiphoto.PhotoWallAdapter;

import java.util.ArrayList;

/**
 * 照片墙的格子：与 TP 照片墙的相同，点选至多 limit 张
 */
public class PhotoGridAdapter extends PhotoWallAdapter {

	public PhotoGridAdapter(Activity activity, ArrayList<String> photos, int limit) {
		super(activity, photos, limit);
	}

	public void clearSelection() {
		clearSelectionMap();
	}
}
