/*
 * Binds a feed entry with three pictures. The base cell fills the shared parts, then the first
 * three image attachments load into three picture views, and a tap reports that view and its
 * index. The feed must hold at least three attachments; later ones are not shown.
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

public class FeedImageThreeCell extends FeedBaseCell {

    private ImageView imgPicture1;
    private ImageView imgPicture2;
    private ImageView imgPicture3;

    /**
     * The layout must also define img_picture1 through img_picture3.
     */
    public FeedImageThreeCell(@NonNull View itemView) {
        super(itemView);

        imgPicture1 = (ImageView)itemView.findViewById(R.id.img_picture1);
        imgPicture2 = (ImageView)itemView.findViewById(R.id.img_picture2);
        imgPicture3 = (ImageView)itemView.findViewById(R.id.img_picture3);
    }

    @Override
    public void assign(Context context, final Feed feed, @NonNull final ActionListener actionListener) {
        super.assign(context, feed, actionListener);

        // Indexes 0 to 2 are read with no size check.
        final String img1 = feed.imageAttachments.get(0).URLString;
        final String img2 = feed.imageAttachments.get(1).URLString;
        final String img3 = feed.imageAttachments.get(2).URLString;

        Glide.with(context).load(DkURLHelper.imageURL(img1)).into(imgPicture1);
        Glide.with(context).load(DkURLHelper.imageURL(img2)).into(imgPicture2);
        Glide.with(context).load(DkURLHelper.imageURL(img3)).into(imgPicture3);

        // The position is the attachment index, so the second view sends 1.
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

        imgPicture3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture3, 2);
            }
        });
    }

}
