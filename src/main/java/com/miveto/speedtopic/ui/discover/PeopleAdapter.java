/*
 * Binds each User to a grid cell: a center-cropped big avatar loaded with Glide, and the nickname
 * read through the realm accessor. Views are found once per inflated cell and kept in a ViewHolder
 * stored as the view's tag.
 */
package com.miveto.speedtopic.ui.discover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.util.List;

/**
 * Cells for the people grid. Each cell shows the user's big avatar and nickname.
 */
public class PeopleAdapter extends BaseArrayAdapter<User> {
    public PeopleAdapter(Context ctx, List<User> users) {
        super(ctx, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_people, parent, false);
            holder = new ViewHolder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The big avatar path is turned into a full address by DkURLHelper.imageURL. Loading into
        // a reused ImageView replaces that view's earlier Glide request.
        Glide.with(mCtx).load(DkURLHelper.imageURL(user.bigAvatarURLString()))
                .centerCrop()
                .into(holder.imgAvatar);
        holder.tvName.setText(user.realmGet$nickname());

        return convertView;
    }

    private class ViewHolder {
        ImageView imgAvatar;
        TextView tvName;
    }
}
