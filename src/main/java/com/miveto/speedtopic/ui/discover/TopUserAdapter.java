/*
 * Binds each top-ranked User to a row showing their rank, circular avatar, username, nickname and
 * attractiveness score. Rows reuse recycled views through a ViewHolder kept in each view's tag,
 * and mCtx and mInflater come from BaseArrayAdapter. Tapping the avatar opens that user's profile.
 */
package com.miveto.speedtopic.ui.discover;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TopUserAdapter extends BaseArrayAdapter<User> {
    public TopUserAdapter(Context ctx, List<User> users) {
        super(ctx, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);
        ViewHolder holder;

        // A row is inflated only when there is no recycled view to reuse; its child views are
        // looked up once and cached in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.discover_top_item_user, null);
            holder = new ViewHolder();
            holder.tvNo = (TextView) convertView.findViewById(R.id.tv_no);
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Ranks are 1-based, so position 0 shows "1".
        holder.tvNo.setText("" + (position + 1));

        // The first three ranks are gold and bold, fading by place: 1st at alpha 1.0, 2nd at 0.8,
        // 3rd at 0.6.
        if (position < 3) {
            holder.tvNo.setTextColor(ContextCompat.getColor(mCtx, R.color.common_gold));
            holder.tvNo.getPaint().setFakeBoldText(true);

            if (position == 0) {
                holder.tvNo.setAlpha(1.0f);
            } else if (position == 1) {
                holder.tvNo.setAlpha(0.8f);
            } else {
                holder.tvNo.setAlpha(0.6f);
            }
        } else {
            // Every style is reset here, because a recycled view may still carry top-three styling
            // from an earlier row.
            holder.tvNo.setTextColor(ContextCompat.getColor(mCtx, R.color.text_deep));
            holder.tvNo.getPaint().setFakeBoldText(false);
            holder.tvNo.setAlpha(1.0f);
        }

        // The avatar path goes through DkURLHelper.imageURL before loading, and the image is
        // cropped to a circle.
        Glide.with(mCtx).load(DkURLHelper.imageURL(user.realmGet$avatarURLString()))
                .bitmapTransform(new CropCircleTransformation(mCtx))
                .into(holder.imgAvatar);

        holder.tvUsername.setText(user.realmGet$username());
        holder.tvNickname.setText(user.realmGet$nickname());
        holder.tvScore.setText("" + user.realmGet$attractiveness());

        // Set again on every bind so a recycled avatar opens the profile of the user it now shows,
        // not the one it first showed.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCtx.startActivity(ProfileActivity.createIntent(mCtx, user.realmGet$userID()));
            }
        });

        return convertView;
    }

    /**
     * Keeps the child view references found once per inflated row.
     */
    private class ViewHolder {
        TextView tvNo;
        ImageView imgAvatar;
        TextView tvUsername;
        TextView tvNickname;
        TextView tvScore;
    }
}
