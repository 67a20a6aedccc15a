package com.miveto.speedtopic.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.miveto.speedtopic.ui.widget.photoview.Info;
import com.miveto.speedtopic.ui.widget.photoview.PhotoView;

/**
 * Full-screen popup over a black background that shows one image in a zoomable PhotoView, grown
 * out of the thumbnail it was opened from. A tap shrinks it back into the thumbnail and closes the
 * popup; the back key closes it at once.
 */
public class PhotoPopupWindow extends PopupWindow {

    private static final long FADE_DURATION = 300;

    private final View parent;
    private final View background;
    private final PhotoView photoView;
    private Info info;

    /**
     * parent: any view of the activity's window, which the popup is shown over.
     */
    public PhotoPopupWindow(Activity activity, View parent) {
        super(new FrameLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.parent = parent;
        FrameLayout root = (FrameLayout) getContentView();
        background = new View(activity);
        background.setBackgroundColor(Color.BLACK);
        root.addView(background);
        photoView = new PhotoView(activity);
        photoView.enable();
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                background.animate().alpha(0f).setDuration(FADE_DURATION);
                photoView.animaTo(info, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        root.addView(photoView);
        // With a background the popup closes on the back key.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * info: the thumbnail's place, from PhotoView.getImageViewInfo; url: the full image.
     */
    public void show(final Info info, String url) {
        this.info = info;
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        background.setAlpha(0f);
        background.animate().alpha(1f).setDuration(FADE_DURATION);
        Glide.with(photoView.getContext()).load(url).dontAnimate().into(new GlideDrawableImageViewTarget(photoView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                super.onResourceReady(resource, animation);
                photoView.animaFrom(info);
            }
        });
    }
}
