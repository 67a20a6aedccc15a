/*
 * Binds a feed entry with six pictures. The base cell fills the shared parts first, then the first
 * six image attachments load into six picture views in order, and a tap on any of them reports
 * that view and its index to the listener. The feed must carry at least six attachments; any
 * beyond the sixth are not shown.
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

public class FeedImageSixCell extends FeedBaseCell {

    private ImageView imgPicture1;
    private ImageView imgPicture2;
    private ImageView imgPicture3;
    private ImageView imgPicture4;
    private ImageView imgPicture5;
    private ImageView imgPicture6;

    /**
     * Looks up six picture views besides the base views; the layout must define img_picture1
     * through img_picture6.
     */
    public FeedImageSixCell(@NonNull View itemView) {
        super(itemView);

        imgPicture1 = (ImageView)itemView.findViewById(R.id.img_picture1);
        imgPicture2 = (ImageView)itemView.findViewById(R.id.img_picture2);
        imgPicture3 = (ImageView)itemView.findViewById(R.id.img_picture3);
        imgPicture4 = (ImageView)itemView.findViewById(R.id.img_picture4);
        imgPicture5 = (ImageView)itemView.findViewById(R.id.img_picture5);
        imgPicture6 = (ImageView)itemView.findViewById(R.id.img_picture6);
    }

    @Override
    public void assign(Context context, final Feed feed, @NonNull final ActionListener actionListener) {
        // Runs before the pictures so that shared views and listeners are rebound first on a
        // recycled row.
        super.assign(context, feed, actionListener);

        // Indexes 0 to 5 are read with no size check, so a feed with fewer than six attachments
        // must not be bound here.
        final String img1 = feed.imageAttachments.get(0).URLString;
        final String img2 = feed.imageAttachments.get(1).URLString;
        final String img3 = feed.imageAttachments.get(2).URLString;
        final String img4 = feed.imageAttachments.get(3).URLString;
        final String img5 = feed.imageAttachments.get(4).URLString;
        final String img6 = feed.imageAttachments.get(5).URLString;

        // Each URL goes through the same imageURL helper as the avatar but without its circle
        // crop.
        Glide.with(context).load(DkURLHelper.imageURL(img1)).into(imgPicture1);
        Glide.with(context).load(DkURLHelper.imageURL(img2)).into(imgPicture2);
        Glide.with(context).load(DkURLHelper.imageURL(img3)).into(imgPicture3);
        Glide.with(context).load(DkURLHelper.imageURL(img4)).into(imgPicture4);
        Glide.with(context).load(DkURLHelper.imageURL(img5)).into(imgPicture5);
        Glide.with(context).load(DkURLHelper.imageURL(img6)).into(imgPicture6);

        // View n reports position n minus one, matching the attachment it shows; e.g. tapping the
        // sixth view sends 5 with that view.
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

        imgPicture4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture4, 3);
            }
        });

        imgPicture5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture5, 4);
            }
        });

        imgPicture6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.tapImage(feed, imgPicture6, 5);
            }
        });
    }

}
