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
 * Row adapter for a list of users. Each row shows a round avatar and the nickname.
 */
public class ContactsAdapter extends BaseArrayAdapter<User> {

    public ContactsAdapter(Context context, List<User> users) {
        super(context, users);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up once when a row is inflated and kept in its tag, so recycled rows
        // skip findViewById.
        ViewHolder holder = null;
        User item = getItem(position);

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
        // Glide replaces any pending load on a recycled ImageView, so an earlier row's avatar does
        // not arrive late.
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
