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
import com.miveto.speedtopic.realms.Notice;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.realms.UserHelper;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.utils.CommonUtil;

import io.realm.Realm;

import java.util.List;

/**
 * Row adapter for notices. Each row shows the sender's avatar and name, the time, the text, and
 * one optional extra picture or extra text.
 */
public class NoticeAdapter extends BaseArrayAdapter<Notice> {

    private User sender;


    public NoticeAdapter(Context ctx, List notices) {
        super(ctx, notices);

        // The user stored under this id is the sender shown for notices that have no fromOperator.
        String uid = "100";

        Realm realm = Realm.getDefaultInstance();
        User user = UserHelper.userWithUserID(uid, realm);
        if (user != null) {
            // copyFromRealm gives an unmanaged copy, which stays readable after the Realm is
            // closed just below. If no such user is stored, sender stays null.
            sender = realm.copyFromRealm(user);
        }

        realm.close();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Notice item = getItem(position);


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.img_avatar = (ImageView) convertView
                    .findViewById(R.id.img_avatar);
            holder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tv_extra_text = (TextView) convertView
                    .findViewById(R.id.tv_extra_text);
            holder.img_extra_picture = (ImageView) convertView.findViewById(R.id.img_extra_picture);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The notice's own operator is preferred, with the fixed sender as fallback.
        final User operator;
        if (item.realmGet$fromOperator() != null) {
            operator = item.realmGet$fromOperator();
        } else {
            operator = sender;
        }

        // If neither exists, the avatar, name and click handlers are cleared, so a recycled row
        // does not keep the previous notice's user.
        if (operator != null) {
            Glide.with(mCtx).load(DkURLHelper.imageURL(operator.realmGet$avatarURLString())).into(holder.img_avatar);
            holder.tv_name.setText(operator.realmGet$nickname());
        } else {
            Glide.clear(holder.img_avatar);
            holder.img_avatar.setImageDrawable(null);
            holder.tv_name.setText("");
        }


        holder.tv_time.setText(AppUtil.getChatLogTime(mCtx, item.realmGet$createdUnixTime()));
        holder.tv_content.setText(item.realmGet$textContent());


        // A picture takes priority over extra text. Each branch sets both views' visibility
        // because recycled rows keep the previous notice's state.
        if (!CommonUtil.isEmpty(item.realmGet$extPictureURLString())) {
            Glide.with(mCtx).load(DkURLHelper.imageURL(item.realmGet$extPictureURLString())).into(holder.img_extra_picture);
            holder.img_extra_picture.setVisibility(View.VISIBLE);
            holder.tv_extra_text.setVisibility(View.GONE);
        } else if (!CommonUtil.isEmpty(item.realmGet$extText())) {
            holder.tv_extra_text.setText(item.realmGet$extText());
            holder.tv_extra_text.setVisibility(View.VISIBLE);
            holder.img_extra_picture.setVisibility(View.GONE);
        } else {
            holder.tv_extra_text.setVisibility(View.GONE);
            holder.img_extra_picture.setVisibility(View.GONE);
        }


        if (operator != null) {
            // operator is final so both listeners can capture it. Tapping the avatar or the name
            // opens that user's profile.
            holder.img_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mCtx.startActivity(ProfileActivity.createIntent(mCtx, operator.realmGet$userID()));


                }
            });

            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mCtx.startActivity(ProfileActivity.createIntent(mCtx, operator.realmGet$userID()));
                }
            });
        } else {
            holder.img_avatar.setOnClickListener(null);
            holder.tv_name.setOnClickListener(null);
        }


        switch (item.realmGet$type()) {

            default:
                break;

        }


        return convertView;
    }


    private class ViewHolder {
        private ImageView img_avatar;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_content;

        private TextView tv_extra_text;
        private ImageView img_extra_picture;

    }
}
