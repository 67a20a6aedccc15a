/*
 * Binds the parts every feed row shares: creator name and circular avatar, body text, like and
 * comment counts, and like, share, delete or message and more-options controls. The constructor
 * looks up the views once from the row, then assign fills them from a Feed and routes each tap to
 * an ActionListener. Picture subclasses call assign first and then add their images. A like tap
 * changes the bound Feed object and the shown count before telling the listener, so that Feed is
 * state shared between this cell and its caller.
 */
package com.miveto.speedtopic.ui.topics.adapters.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.helpers.UserSharedPreferencesUtil;
import com.miveto.speedtopic.realms.Feed;
import com.miveto.speedtopic.realms.User;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FeedBaseCell {

    /**
     * Callbacks the hosting list receives for taps inside a cell; feed taps pass the bound Feed
     * and avatar or name taps pass its creator, so the host needs no position lookup.
     */
    public static interface ActionListener {
        void tapAvatar(@NonNull User user);
        void tapLike(@NonNull Feed feed, boolean liked);
        void tapShare(@NonNull Feed feed);
        void tapDel(@NonNull Feed feed);
        void tapMoreCtrl(@NonNull Feed feed);

        void tapImage(@NonNull Feed feed, @NonNull ImageView imageView, int pos);

        void tapPlayAudio(String audioUrl);
    }

    protected TextView tvName;
    protected ImageView imgAvatar;
    protected TextView tvTime;
    protected View layoutMoreCtrl;

    protected TextView tvContent;
    protected TextView tvLoves;
    protected TextView tvComments;

    protected ImageView imgShareBtn;
    protected ImageView imgMsgBtn;
    protected ImageView imgLikeBtn;
    protected ImageView imgDelBtn;


    /**
     * Set on each assign call to the most recently bound context and feed.
     */
    protected Context context;
    protected Feed feed;

    /**
     * Resolves each shared view once by id; the row layout must define all of these ids, since
     * findViewById returns null for a missing one.
     */
    public FeedBaseCell(@NonNull View itemView) {
        tvName = (TextView)itemView.findViewById(R.id.tv_name);
        imgAvatar = (ImageView)itemView.findViewById(R.id.img_avatar);
        tvTime = (TextView)itemView.findViewById(R.id.tv_time);
        layoutMoreCtrl = itemView.findViewById(R.id.layout_more_ctrl);

        tvContent = (TextView)itemView.findViewById(R.id.tv_content);
        tvLoves = (TextView)itemView.findViewById(R.id.tv_loves);
        tvComments = (TextView)itemView.findViewById(R.id.tv_comments);

        imgShareBtn = (ImageView)itemView.findViewById(R.id.img_share_btn);
        imgMsgBtn = (ImageView)itemView.findViewById(R.id.img_msg_btn);
        imgLikeBtn = (ImageView)itemView.findViewById(R.id.img_like_btn);
        imgDelBtn = (ImageView)itemView.findViewById(R.id.img_del_btn);
    }

    /**
     * Safe to call again on a recycled row: each visibility, icon and click listener is set on
     * every call, so nothing from the previous feed stays active.
     */
    public void assign(Context context, final Feed feed, @NonNull final ActionListener actionListener) {
        this.context = context;
        this.feed = feed;
        final User user = feed.creator;

        // With no creator, name and avatar are cleared and avatar or name taps do nothing.
        if (user != null) {
            tvName.setText(user.chatCellCompositedName());
            Glide.with(context).load(DkURLHelper.imageURL(user.avatarURLString))
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(imgAvatar);
        } else {
            tvName.setText("");
            Glide.clear(imgAvatar);
        }

        // A null or empty body hides the text view with GONE, so it takes no space, instead of
        // showing a blank line.
        if (!TextUtils.isEmpty(feed.body)) {
            tvContent.setText(feed.body);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        tvLoves.setText(feed.likeCount + " 个赞");
        tvComments.setText(feed.commentCount + " 个评论");

        if (feed.liked) {
            setLikeState(true);
        } else {
            setLikeState(false);
        }

        // The delete button replaces the message button only when the creator's ID equals the user
        // ID stored in shared preferences; a null creator always gets the message button.
        if (user != null && user.userID.equals(UserSharedPreferencesUtil.getInstance().getUserID())) {
            imgDelBtn.setVisibility(View.VISIBLE);
            imgMsgBtn.setVisibility(View.GONE);
        } else {
            imgDelBtn.setVisibility(View.GONE);
            imgMsgBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every assign, so a recycled row reports taps for the feed it
        // now shows; the closures capture the parameters, not the fields.
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    actionListener.tapAvatar(user);
                }
            }
        });

        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    actionListener.tapAvatar(user);
                }
            }
        });

        imgLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the Feed's own flag rather than the icon, so repeated taps
                // alternate; e.g. liked false and likeCount 3 sets the selected icon, count 4 and
                // liked true, shows 4, then calls tapLike(feed, true).
                final boolean doLike = feed.liked ? false : true;
                setLikeState(doLike);
                if (doLike) {
                    feed.likeCount = feed.likeCount + 1;
                } else {
                    feed.likeCount = feed.likeCount - 1;
                }

                // 先更新本地状态再通知监听器
                feed.liked = doLike;

                tvLoves.setText(feed.likeCount + " 个赞");

                actionListener.tapLike(feed, doLike);
            }
        });

        imgShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.tapShare(feed);
            }
        });

        imgDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.tapDel(feed);
            }
        });

        layoutMoreCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.tapMoreCtrl(feed);
            }
        });

    }

    /**
     * Only swaps the heart icon; the count and feed.liked are left to the caller.
     */
    protected void setLikeState(boolean liked) {
        if (liked) {
            imgLikeBtn.setImageResource(R.drawable.icon_love_selected);
        } else {
            imgLikeBtn.setImageResource(R.drawable.icon_love);
        }
    }

}
