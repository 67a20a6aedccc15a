/*
 * Shows a small rounded red count bubble over a target view. The constructor wraps the target in a
 * FrameLayout and puts that frame at the target's former index with the target's former layout
 * params. The badge is a bold, white, centred TextView at least 18dp square, and callers set its
 * text directly. setBadgePosition moves it by frame gravity, and show and hide switch its
 * visibility.
 */
package com.miveto.speedtopic.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count bubble over a corner of a target view. The constructor puts the target into a new
 * FrameLayout in the target's place in its parent (so the target must have a parent), and the
 * badge sits in that frame, hidden until show().
 */
public class BadgeView extends TextView {

    private final GradientDrawable background = new GradientDrawable();
    private final int margin;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 5dp is used both as the horizontal text padding and as the inset from the frame edge.
        margin = (int) (5 * density);
        setPadding(margin, 0, margin, 0);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        background.setColor(Color.RED);
        // The 9dp radius is half the 18dp minimum height, so one digit draws as a circle and
        // longer text as a pill.
        background.setCornerRadius(9 * density);
        setBackground(background);
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // The target is removed first, because a view that still has a parent cannot be added to
        // another one.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        // The target fills the frame, and the frame takes over the target's old size and place.
        frame.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(frame, index, targetParams);
        // This must follow the addView into the frame. setBadgePosition casts the layout params to
        // FrameLayout's, and those exist only after the badge is added.
        setBadgePosition(2);
    }

    /**
     * 1 top left, 2 top right (the default), 3 bottom left, 4 bottom right, 5 centre.
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        switch (position) {
            case 1:
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 4:
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            // Any value other than 1, 3, 4 or 5, including 2, puts the badge top right.
            default:
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
