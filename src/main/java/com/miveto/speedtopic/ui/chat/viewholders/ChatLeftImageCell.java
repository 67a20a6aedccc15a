/*
 * Binds an incoming image message. It sizes the image view from the image's metadata, fetches the
 * cached file through MediaCacheHelper and loads it with rounded corners once available.
 * shownMessage tracks the bound message, so a recycled cell clears the old picture and ignores
 * late results for messages it no longer shows. Cache results go through a Handler, so Glide is
 * called on the thread that ran assign, and taps go to ActionListener.tapImage together with the
 * view.
 */
package com.miveto.speedtopic.ui.chat.viewholders;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.configs.AppConfig;
import com.miveto.speedtopic.helpers.MediaCacheHelper;
import com.miveto.speedtopic.models.MediaMeta;
import com.miveto.speedtopic.realms.Message;
import com.miveto.speedtopic.realms.MessageHelper;
import com.miveto.speedtopic.utils.ScreenUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 聊天列表中左侧图片cell
 **/
public class ChatLeftImageCell extends ChatBaseCell
{
    protected ImageView imgIamge;
    /** The message this cell shows now. */
    private Message shownMessage;

    public ChatLeftImageCell(@NonNull View itemView)
    {
        super(itemView);
        this.imgIamge = (ImageView)itemView.findViewById(R.id.img_image);
    }

    public void assign(final Context context, @NonNull final Message message, final ActionListener actionListener)
    {
        super.assign(context, message.realmGet$fromFriend(), actionListener);

        // The preferred size from AppConfig is used unchanged when there is no metadata. Sizes are
        // in dp and are converted to pixels below.
        float myImgWidth = AppConfig.ChatCell.mediaPreferredWidth;
        float myImgHeight = AppConfig.ChatCell.mediaPreferredHeight;

        MediaMeta imgMeta = MessageHelper.imageMetaOfMessage(message);
        if (imgMeta != null) {
            float metaWidth = imgMeta.width;
            float metaHeight = imgMeta.height;
            // The longer side is scaled so that the shorter side reaches the configured minimum,
            // but never below the preferred size, and the other side follows the aspect ratio. For
            // a 400x200 image the ratio is 2: width becomes the larger of the preferred width and
            // ceil(mediaMinHeight * 2), and height is ceil(width / 2).
            float originRatio = metaWidth / metaHeight;

            double newWidth = Math.max(myImgWidth, Math.ceil(AppConfig.ChatCell.mediaMinHeight * originRatio));
            double newHeight = Math.max(myImgHeight, Math.ceil(AppConfig.ChatCell.mediaMinWidth / originRatio));

            // A ratio of 1 or more takes the landscape branch, so square images go this way too.
            if (originRatio >= 1.0f) {
                myImgWidth = (float)newWidth;
                myImgHeight = (float)Math.ceil(newWidth / originRatio);
            } else {
                myImgWidth = (float)(originRatio * newHeight);
                myImgHeight = (float)newHeight;
            }
        }

        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(context, myImgWidth), ScreenUtil.dip2px(context, myImgHeight));
            imgIamge.setLayoutParams(params);
        }

        // A cell recycled from another message drops that message's picture.
        if (message != shownMessage) {
            // The comparison is by object identity, so a different instance of the same stored
            // message also clears and reloads.
            Glide.clear(imgIamge);
            shownMessage = message;
        }

        // Glide is driven from this handler's thread, whichever thread the cache callback uses.
        // what 10 carries the cached file path; 9 means failure and leaves the image as it is.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 10: {
                        // A late result of a message the cell no longer shows is dropped.
                        if (message != shownMessage) {
                            break;
                        }
                        String saveFilePath = (String)msg.obj;

                        // Corners are rounded by 6 dp converted to pixels, with no margin.
                        int radius = ScreenUtil.dip2px(context, 6);
                        Glide.with(context)
                                .load(saveFilePath)
                                .bitmapTransform(new RoundedCornersTransformation(context, radius, 0))
                                .into(imgIamge);
                        break;
                    }
                    case 9: {

                        break;
                    }
                }
            }
        };

        // The Handler exists before the request, so even a callback delivered during this call is
        // queued and handled only after assign returns.
        MediaCacheHelper.cachedAttachmentOfMessageOrCache(message, new MediaCacheHelper.Callback() {
            @Override
            public void onCompletion(String saveFilePath) {
                android.os.Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = saveFilePath;
                msg.sendToTarget();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String description) {
                android.os.Message msg = handler.obtainMessage();
                msg.what = 9;
                msg.sendToTarget();
            }
        });


        // The listener is replaced on every bind, so taps always report the message bound last.
        imgIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.tapImage(message, ChatLeftImageCell.this.imgIamge);
            }
        });
    }
}
