/*
 * Binds a feed entry with two pictures. After the base cell fills the shared parts, the first two
 * image attachments load into two views, and a tap on either reports that view and its index 0 or
 * 1. The feed needs at least two attachments.
 */
package com.miveto.speedtopic.ui.topics.adapters.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miveto.speedtopic.R;
import com.miveto.speedtopic.helpers.DkURLHelper;
import com.miveto.speedtopic.realms.Feed;

public class FeedImageTwoCell extends FeedBaseCell {

    private ImageView imgPicture1;
    private ImageView imgPicture2;

    public FeedImageTwoCell(@NonNull View itemView) {
        super(itemView);

        imgPicture1 = (ImageView)itemView.findViewById(R.id.img_picture1);
        imgPicture2 = (ImageView)itemView.findViewById(R.id.img_picture2);
    }

    @Override
    public void assign(Context context, final Feed feed, @NonNull final ActionListener actionListener) {
        super.assign(context, feed, actionListener);

        // Indexes 0 and 1 are read with no size check; further attachments are ignored.
        final String img1 = feed.imageAttachments.get(0).URLString;
        final String img2 = feed.imageAttachments.get(1).URLString;

        Glide.with(context).load(DkURLHelper.imageURL(img1)).into(imgPicture1);
        Glide.with(context).load(DkURLHelper.imageURL(img2)).into(imgPicture2);

        imgPicture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture1, 0);
            }
        });

        imgPicture2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture2, 1);
            }
        });
    }

}
