/*
 * Right-side image message cell. It sizes the image view from the stored width and height meta,
 * then loads the picture only after MediaCacheHelper supplies a local file. Cache results reach
 * the view through a Handler, and the shownMessage field lets late results for a recycled cell be
 * dropped. Taps hand the message and the image view to the listener.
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

public class ChatRightImageCell extends ChatRightBaseCell {

    protected ImageView imgIamge;
    /** The message this cell shows now. */
    private Message shownMessage;

    public ChatRightImageCell(@NonNull View itemView) {
        super(itemView);
        imgIamge = (ImageView) itemView.findViewById(R.id.img_image);
    }

    @Override
    public void assign(final Context context, @NonNull final Message message, @NonNull final ActionListener actionListener) {
        super.assign(context, message, actionListener);
        // These preferred sizes are used unchanged when the message has no image meta.
        float containerWidth = AppConfig.ChatCell.mediaPreferredWidth;
        float containerHeight = AppConfig.ChatCell.mediaPreferredHeight;
        MediaMeta mediaMeta = MessageHelper.imageMetaOfMessage(message);
        if (mediaMeta != null) {
            float imageWidth = mediaMeta.width;
            float imageHeight = mediaMeta.height;
            // Wide images (ratio ≥ 1) fix the width and derive the height; tall ones fix the
            // height and derive the width. For ratio 2, width is max(preferred width,
            // ceil(mediaMinHeight * 2)) and height is that width halved and rounded up. For ratio
            // 0.5, height is max(preferred height, ceil(mediaMinWidth * 2)) and width is half of
            // it.
            float mediaRatio = imageWidth / imageHeight;
            double messageImagePreferredWidth = Math.max(containerWidth, Math.ceil(AppConfig.ChatCell.mediaMinHeight * mediaRatio));
            double messageImagePreferredHeight = Math.max(containerHeight, Math.ceil(AppConfig.ChatCell.mediaMinWidth / mediaRatio));
            if (mediaRatio >= 1) {
                containerWidth = (float) messageImagePreferredWidth;
                containerHeight = (float) Math.ceil(messageImagePreferredWidth / mediaRatio);
            } else {
                containerWidth = (float) (mediaRatio * messageImagePreferredHeight);
                containerHeight = (float) messageImagePreferredHeight;
            }
        }
        // Sizes are in dp from AppConfig and pass through dip2px before reaching the layout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ScreenUtil.dip2px(context, containerWidth),
                ScreenUtil.dip2px(context, containerHeight)
        );
        imgIamge.setLayoutParams(param);
        // A cell recycled from another message drops that message's picture.
        if (message != shownMessage) {
            Glide.clear(imgIamge);
            shownMessage = message;
        }

        // what: 10 = cached file ready, 9 = caching failed
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Failure (9) has no case, so a failed cache leaves the view as it is, empty
                    // when the cell came from another message.
                    case 10:
                        // A late result of a message the cell no longer shows is dropped.
                        if (message != shownMessage) {
                            break;
                        }
                        String imagePath = (String) msg.obj;
                        int radius = ScreenUtil.dip2px(context, 6);
                        // Corners are rounded with a 6dp radius and a margin of 0.
                        Glide.with(context).load(imagePath).bitmapTransform(new RoundedCornersTransformation(context, radius, 0)).into(imgIamge);
                        break;
                }
            }
        };
        MediaCacheHelper.cachedAttachmentOfMessageOrCache(message, new MediaCacheHelper.Callback() {
            @Override
            public void onFailure(int errCode, String errMsg, String imageURLString) {
                android.os.Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 9;
                handlerMsg.sendToTarget();
            }

            @Override
            public void onCompletion(String imagePath) {
                android.os.Message handlerMsg = handler.obtainMessage();
                handlerMsg.what = 10;
                handlerMsg.obj = imagePath;
                handlerMsg.sendToTarget();
            }
        });
        imgIamge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires whether or not the picture has loaded yet.
                actionListener.tapImage(message, imgIamge);
            }
        });
    }
}
