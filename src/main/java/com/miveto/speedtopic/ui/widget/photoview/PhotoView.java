package com.miveto.speedtopic.ui.widget.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view. After enable() a pinch or a double tap zooms it (up to
 * three times), a drag pans it, and a single tap is a click. While the image is zoomed, a pager
 * around the view lets it pan before turning the page (see canScrollHorizontally).
 * animaFrom/animaTo move the image out of and back into a thumbnail's place, described by
 * getImageViewInfo(thumbnail).
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final long ANIMA_DURATION = 300;

    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean enabled;
    /**
     * While animating, the part of the view the image shows in; null shows it all.
     */
    private RectF clip;
    private ValueAnimator animator;
    /**
     * An animaFrom asked for before this view was laid out.
     */
    private Info pendingFrom;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom((scale() > 1.01f ? 1f : DOUBLE_TAP_SCALE) / scale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Turns on zooming, panning and tap-to-click.
     */
    public void enable() {
        enabled = true;
    }

    /**
     * The thumbnail's frame and drawn image rect, in screen coordinates.
     */
    public static Info getImageViewInfo(ImageView view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = location[0] + view.getPaddingLeft();
        float y = location[1] + view.getPaddingTop();
        RectF frame = new RectF(x, y, location[0] + view.getWidth() - view.getPaddingRight(),
                location[1] + view.getHeight() - view.getPaddingBottom());
        RectF image = new RectF(frame);
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            image.set(drawable.getBounds());
            view.getImageMatrix().mapRect(image);
            image.offset(x, y);
        }
        return new Info(frame, image);
    }

    /**
     * Grows the image from the thumbnail's place to its fitted place in this view. Call it once
     * the image is set.
     */
    public void animaFrom(Info info) {
        if (getWidth() == 0) {
            pendingFrom = info;
            return;
        }
        resetMatrix();
        if (hasImage()) {
            anima(thumbRect(info), displayRect(), visible(info), null, null);
        }
    }

    /**
     * Shrinks the image from where it is now back into the thumbnail's place, then runs
     * completion.
     */
    public void animaTo(Info info, Runnable completion) {
        if (hasImage() && getWidth() > 0) {
            anima(displayRect(), thumbRect(info), null, visible(info), completion);
        } else {
            completion.run();
        }
    }

    /**
     * The rect the image must stay in: the whole content area here.
     */
    protected RectF frame() {
        return new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * false: at its smallest the image fits inside the frame; true: it covers the frame.
     */
    protected boolean coverFrame() {
        return false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets android:src before this class's fields exist.
        if (matrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingFrom != null) {
            Info info = pendingFrom;
            pendingFrom = null;
            animaFrom(info);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || !hasImage() || (animator != null && animator.isRunning())) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() > 1) {
            // A pinch belongs to this view, not to a pager around it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * True while the zoomed image has more to show in that direction (negative: to the left).
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!hasImage()) {
            return false;
        }
        RectF image = displayRect();
        RectF frame = frame();
        return direction < 0 ? image.left < frame.left - 0.5f : image.right > frame.right + 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clip == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.clipRect(clip);
        canvas.translate(-getPaddingLeft(), -getPaddingTop());
        super.onDraw(canvas);
        canvas.restore();
    }

    private boolean hasImage() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    private float baseScale() {
        RectF frame = frame();
        Drawable drawable = getDrawable();
        float sx = frame.width() / drawable.getIntrinsicWidth();
        float sy = frame.height() / drawable.getIntrinsicHeight();
        return coverFrame() ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    /**
     * The zoom relative to the fitted image.
     */
    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X] / baseScale();
    }

    private void resetMatrix() {
        if (!hasImage() || getWidth() == 0) {
            return;
        }
        Drawable drawable = getDrawable();
        RectF frame = frame();
        float s = baseScale();
        matrix.setScale(s, s);
        matrix.postTranslate(frame.centerX() - drawable.getIntrinsicWidth() * s / 2,
                frame.centerY() - drawable.getIntrinsicHeight() * s / 2);
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float current = scale();
        float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
        matrix.postScale(target / current, target / current, focusX, focusY);
        apply();
    }

    /**
     * Keeps the image over the frame (or centred in it where smaller) and shows it.
     */
    private void apply() {
        RectF image = displayRect();
        RectF frame = frame();
        matrix.postTranslate(offset(image.left, image.right, frame.left, frame.right),
                offset(image.top, image.bottom, frame.top, frame.bottom));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float min, float max) {
        if (end - start <= max - min) {
            return (min + max - start - end) / 2;
        }
        if (start > min) {
            return min - start;
        }
        if (end < max) {
            return max - end;
        }
        return 0;
    }

    private RectF displayRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * A screen rect in this view's drawing coordinates.
     */
    private RectF toLocal(RectF screen) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF rect = new RectF(screen);
        rect.offset(-location[0] - getPaddingLeft(), -location[1] - getPaddingTop());
        return rect;
    }

    /**
     * The part of the thumbnail's image that shows in its frame.
     */
    private RectF visible(Info info) {
        RectF rect = toLocal(info.frame);
        rect.intersect(toLocal(info.image));
        return rect;
    }

    /**
     * This view's image scaled to cover the thumbnail's image rect and centred on it, as the
     * thumbnail would show it.
     */
    private RectF thumbRect(Info info) {
        RectF image = toLocal(info.image);
        Drawable drawable = getDrawable();
        float s = Math.max(image.width() / drawable.getIntrinsicWidth(),
                image.height() / drawable.getIntrinsicHeight());
        float halfWidth = drawable.getIntrinsicWidth() * s / 2;
        float halfHeight = drawable.getIntrinsicHeight() * s / 2;
        return new RectF(image.centerX() - halfWidth, image.centerY() - halfHeight,
                image.centerX() + halfWidth, image.centerY() + halfHeight);
    }

    /**
     * Moves the image between two rects of its own aspect ratio and the clip between two rects
     * (null: the whole view).
     */
    private void anima(final RectF fromImage, final RectF toImage, RectF fromClip, final RectF toClip,
                       final Runnable completion) {
        if (animator != null) {
            // A replaced animation does not run its completion.
            animator.removeAllListeners();
            animator.cancel();
        }
        RectF whole = frame();
        final RectF clipStart = fromClip == null ? whole : fromClip;
        final RectF clipEnd = toClip == null ? whole : toClip;
        Drawable drawable = getDrawable();
        final RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMA_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                matrix.setRectToRect(source, lerp(fromImage, toImage, t), Matrix.ScaleToFit.FILL);
                clip = lerp(clipStart, clipEnd, t);
                setImageMatrix(matrix);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clip = toClip;
                invalidate();
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    private static RectF lerp(RectF from, RectF to, float t) {
        return new RectF(from.left + (to.left - from.left) * t, from.top + (to.top - from.top) * t,
                from.right + (to.right - from.right) * t, from.bottom + (to.bottom - from.bottom) * t);
    }
}
