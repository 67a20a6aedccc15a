/*
 * Binds LuckUser rows to the same small user layout with an avatar and a nickname, using the image
 * server base read at construction. LuckUser extends SimpleUser with a numeric id read from the
 * same uid key.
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

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 今日缘分的行：头像和昵称；id 是用户的数字 uid
 */
public class LuckUserAdapter extends BaseArrayAdapter<LuckUserAdapter.LuckUser> {

	public static class LuckUser extends SimpleUser {
		public int id;

		/**
		 * SimpleUser.parse returns a plain SimpleUser, so its uid, nickname and avatar are copied
		 * field by field into a new LuckUser.
		 */
		public static LuckUser parse(JSONObject jsonObject) {
			LuckUser user = new LuckUser();
			SimpleUser simple = SimpleUser.parse(jsonObject);
			user.uid = simple.uid;
			user.nickname = simple.nickname;
			user.avatar = simple.avatar;
			// A missing uid, or one that cannot be read as a number, gives 0.
			user.id = jsonObject.optInt("uid", 0);
			return user;
		}
	}

	private final String imageServerUrl;

	public LuckUserAdapter(Context context, ArrayList<LuckUser> users) {
		super(context, users);
		imageServerUrl = SessionManager.getInstance(context).getImageServerUrl();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so both views are looked up again on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_simple_user_small, parent, false);
		}
		LuckUser user = getItem(position);
		ImageLoader.getInstance().displayImage(imageServerUrl + user.avatar, (ImageView) convertView.findViewById(R.id.img_avatar),
				DisplayOptions.getDefault());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.nickname);
		return convertView;
	}
}
