/*
 * Binds each SimpleUser to a small row with an avatar and a nickname. The image server base is
 * read once in the constructor, and each avatar path is appended to it unchanged. Row views are
 * found once and kept in a ViewHolder stored as the view's tag.
 */
package com.miveto.speedtopic.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.models.SimpleUser;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.util.DisplayOptions;
import com.miveto.speedtopic.util.SessionManager;

import java.util.ArrayList;

/**
 * Rows of the blocked users: avatar and nickname.
 */
public class BlacklistAdapter extends BaseArrayAdapter<SimpleUser> {

	private final String imageServerUrl;

	public BlacklistAdapter(Context context, ArrayList<SimpleUser> users) {
		super(context, users);
		// Read once per adapter, so a base address that changes later is not picked up by this
		// adapter.
		imageServerUrl = SessionManager.getInstance(context).getImageServerUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row does the view lookups; a reused row gets its holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_simple_user_small, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SimpleUser user = getItem(position);
		ImageLoader.getInstance().displayImage(imageServerUrl + user.avatar, holder.avatarView, DisplayOptions.getDefault());
		holder.nameView.setText(user.nickname);
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
	}
}
