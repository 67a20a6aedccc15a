/*
 * Binds FeedComment items to recycled comment rows showing avatar, nickname, time, text and an
 * optional reply label, where tapping the avatar or the name opens the author's profile. Child
 * views are looked up once per inflated row and kept in a ViewHolder stored as the view's tag.
 */
package com.miveto.speedtopic.ui.topics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.AppUtil;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.User;
import com.miveto.speedtopic.ui.activitys.ProfileActivity;
import com.miveto.speedtopic.ui.base.BaseArrayAdapter;
import com.miveto.speedtopic.ui.topics.models.FeedComment;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentAdapter extends BaseArrayAdapter<FeedComment> {

    public CommentAdapter(Context ctx, List<FeedComment> datas) {
        super(ctx, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FeedComment item = getItem(position);
        ViewHolder holder;

        // A new row is inflated and its children found once; a recycled row takes them back from
        // its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feed_comment_item, parent, false);
            holder = new ViewHolder();
            holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final User creater = item.creator;

        // Avatar and nickname are set only when the comment has a creator; the avatar is loaded
        // with Glide and cropped to a circle.
        if (creater != null) {
            // set avatar
            Glide.with(mCtx)
                    .load(DkURLHelper.imageURL(creater.realmGet$avatarURLString()))
                    .bitmapTransform(new CropCircleTransformation(mCtx))
                    .into(holder.imgAvatar);

            holder.tvName.setText(creater.realmGet$nickname());
        }

        holder.tvContent.setText(item.textContent);
        holder.tvTime.setText(AppUtil.getChatLogTime(mCtx, item.createdUnixTime));

        // The reply label is shown or hidden on every bind, so a recycled row never keeps another
        // comment's reply target.
        if (item.replyUser != null) {
            holder.tvReply.setText("回复: " + item.replyUser.realmGet$nickname());
            holder.tvReply.setVisibility(View.VISIBLE);
        } else {
            holder.tvReply.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind so they capture this row's creator rather than one
        // from an item the view showed before; with no creator, both taps do nothing.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creater != null) {
                    mCtx.startActivity(ProfileActivity.createIntent(mCtx, creater.realmGet$userID()));
                }
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creater != null) {
                    mCtx.startActivity(ProfileActivity.createIntent(mCtx, creater.realmGet$userID()));
                }
            }
        });

        return convertView;
    }

    /**
     * Holds a row's child views so that getView skips repeated findViewById calls on recycled
     * rows.
     */
    private class ViewHolder {
        private ImageView imgAvatar;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContent;
        private TextView tvReply;
    }
}
