/*
 * Binds a feed entry with a single picture: the base cell fills the shared parts, then the first
 * image attachment loads into one view whose tap reports position 0. The feed needs at least one
 * attachment.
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

public class FeedImageOneCell extends FeedBaseCell {

    private ImageView imgPicture;

    public FeedImageOneCell(@NonNull View itemView) {
        super(itemView);

        imgPicture = (ImageView)itemView.findViewById(R.id.img_picture);
    }

    @Override
    public void assign(Context context, final Feed feed, @NonNull final ActionListener actionListener) {
        super.assign(context, feed, actionListener);

        // Only index 0 is read; further attachments are ignored.
        final String img = feed.imageAttachments.get(0).URLString;
        Glide.with(context).load(DkURLHelper.imageURL(img)).into(imgPicture);

        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.tapImage(feed, imgPicture, 0);
            }
        });
    }

}
