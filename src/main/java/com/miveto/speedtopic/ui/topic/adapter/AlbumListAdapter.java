/*
 * Binds each album row: ImageLoader loads the cover from the album's first image in local storage,
 * and the folder name and image count are shown as text. Row views are reused through a ViewHolder
 * stored in the view's tag.
 */
package com.miveto.speedtopic.ui.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.DisplayOptions;

import java.util.ArrayList;

/**
 * Rows of the album list: cover image, folder name and image count.
 */
public class AlbumListAdapter extends BaseArrayAdapter<PhotoAlbumItem> {

	public AlbumListAdapter(Context context, ArrayList<PhotoAlbumItem> albums) {
		super(context, albums);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates the layout and looks up its views, while a recycled convertView
		// reuses the holder in its tag, so the tag always has to hold a ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_photo_album, parent, false);
			holder = new ViewHolder();
			holder.coverView = (ImageView) convertView.findViewById(R.id.img_album_cover);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_album_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoAlbumItem album = getItem(position);
		ImageLoader.getInstance().displayImage("file://" + album.firstImagePath, holder.coverView, DisplayOptions.getDefault());
		holder.nameView.setText(album.getName());
		// The count gets the 张 suffix, so 12 reads 12张.
		holder.countView.setText(album.count + "张");
		return convertView;
	}

	private static class ViewHolder {
		ImageView coverView;
		TextView nameView;
		TextView countView;
	}
}
