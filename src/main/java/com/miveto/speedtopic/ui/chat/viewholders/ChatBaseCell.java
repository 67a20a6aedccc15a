/*
 * Holds the header shared by incoming chat cells: a name label and an avatar found in the item
 * view. Subclasses call assign first to bind the sender, which sets the name, loads the avatar as
 * a circle through Glide and routes avatar taps to ActionListener. They then add their own
 * content, and showName toggles the label.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageQuoteObject;
import com.miveto.speedtopic.realms.User;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 聊天列表中cell的基类
 */
public abstract class ChatBaseCell
{
    protected TextView tvName;
    protected ImageView imgAvatar;

    protected Context context;
    protected User user;

    /**
     * Looks up the views by id once. The item layout must contain tv_name and img_avatar, or these
     * fields stay null and later calls on them fail.
     */
    ChatBaseCell(@NonNull View itemView)
    {
        this.tvName = (TextView)itemView.findViewById(R.id.tv_name);
        this.imgAvatar = (ImageView)itemView.findViewById(R.id.img_avatar);
    }

    protected void assign(Context context, User user, @NonNull final ActionListener actionListener)
    {
        this.context = context;
        this.user = user;

        // Top
        if (this.user != null) {
            // With a null user nothing is rebound, so the name, avatar and click listener keep
            // whatever a previous bind left.
            this.tvName.setText(user.chatCellCompositedName());

            Glide.with(context)
                    .load(DkURLHelper.imageURL(user.bigAvatarURLString()))
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(this.imgAvatar);

            this.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.tapAvatar(user);
                }
            });
        }
    }

    public void showName(boolean wantShow)
    {
        if (wantShow) {
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvName.setVisibility(View.GONE);
        }
    }

    /**
     * Cells only forward taps here; handling them is up to the implementer.
     */
    public interface ActionListener
    {
        public void tapAvatar(User user);
        public void tapImage(Message message, ImageView imageView);
        public void tapPlayAudio(String audioFilePath);
        public void tapQuote(MessageQuoteObject quoteObject);
    }
}
