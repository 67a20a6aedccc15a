package com.miveto.speedtopic.ui.widget.photoview;

import android.graphics.RectF;

/**
 * Where a thumbnail sits on screen, taken by PhotoView.getImageViewInfo: the frame its content
 * shows in, and the rect its image is drawn in (larger than the frame when the image is cropped).
 * A PhotoView's animaFrom and animaTo move its image from and back to that place.
 */
public class Info {

    final RectF frame;
    final RectF image;

    Info(RectF frame, RectF image) {
        this.frame = frame;
        this.image = image;
    }
}
