package com.miveto.speedtopic.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.models.Visiter;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Lists visit records. Each row shows the visiting user and the time of the visit.
 */
public class VisiterAdapter extends BaseArrayAdapter<Visiter> {

    public VisiterAdapter(Context ctx, List<Visiter> visits) {
        super(ctx, visits);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Visiter visitem = getItem(position);

        // The holder is stored as the row's tag, so a recycled convertView reuses its looked-up
        // views instead of searching again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_visiter, parent, false);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A visit may have no user attached. Avatar and name are then cleared, so a recycled row
        // does not keep the previous visitor.
        User visiter = visitem.visiter;

        if (visiter != null) {
            Glide.with(mCtx).load(DkURLHelper.imageURL(visiter.realmGet$avatarURLString()))
                    .bitmapTransform(new CropCircleTransformation(mCtx)).into(holder.img_avatar);
            holder.tv_name.setText(visiter.realmGet$nickname());
        } else {
            Glide.clear(holder.img_avatar);
            holder.img_avatar.setImageDrawable(null);
            holder.tv_name.setText("");
        }
        // The time comes from the visit record itself, so it is shown even when the user is null.
        holder.tvTime.setText(AppUtil.getChatLogTime(mCtx, visitem.createdUnixTime));

        return convertView;
    }

    private class ViewHolder {
        private ImageView img_avatar;
        private TextView tv_name;
        private TextView tvTime;
    }
}
