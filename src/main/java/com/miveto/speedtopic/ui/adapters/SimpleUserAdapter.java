package com.miveto.speedtopic.ui.adapters;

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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Shows users as small rows with a circle-cropped avatar and the nickname, using the same row
 * layout as ContactsAdapter.
 */
public class SimpleUserAdapter extends BaseArrayAdapter<User> {

    public SimpleUserAdapter(Context ctx, List<User> userList) {
        super(ctx, userList);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        User item = getItem(position);

        // Only a freshly inflated row gets a new holder. A recycled convertView already carries
        // one in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_simple_user_small, parent, false);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Avatar and name are set on every bind because a recycled row still shows the previous
        // user's avatar and name.
        Glide.with(mCtx).load(DkURLHelper.imageURL(item.realmGet$avatarURLString()))
                .bitmapTransform(new CropCircleTransformation(mCtx)).into(holder.img_avatar);

        holder.tv_name.setText(item.realmGet$nickname());

        return convertView;
    }


    private class ViewHolder {
        private ImageView img_avatar;
        private TextView tv_name;
    }
}
