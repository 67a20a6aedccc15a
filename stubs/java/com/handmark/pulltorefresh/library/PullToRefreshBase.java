/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout of a
 * label, the refreshable view and another label. Pulling down while the view shows its start, or
 * up while it shows its end, far enough and releasing, refreshes: the label shows its refreshing
 * text and the OnRefreshListener is called; onRefreshComplete hides it again. The layout attribute
 * app:ptrMode (res/values/pulltorefresh.xml) picks the directions; pullFromStart by default.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miveto.speedtopic.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The direction of a pull: down at the start, or up at the end. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    // ptrMode flags
    private static final int PULL_FROM_START = 1;
    private static final int PULL_FROM_END = 2;

    private final int mode;
    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int releaseDistance;
    private OnRefreshListener<T> onRefreshListener;

    private float initialY;
    // The label of the pull under way, null when none is.
    private LoadingLayout pulling;
    private boolean refreshing;
    private Mode currentMode = Mode.PULL_FROM_START;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = a.getInt(R.styleable.PullToRefresh_ptrMode, PULL_FROM_START);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);

        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
        refreshableView = createRefreshableView(context);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** Whether the refreshable view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The direction of the last pull, which the refresh under way came from. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * The labels of the start (pull down) and/or end (pull up) loading layout.
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) headerLayout.pullLabel = pullLabel;
                if (includeEnd) footerLayout.pullLabel = pullLabel;
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) headerLayout.refreshingLabel = refreshingLabel;
                if (includeEnd) footerLayout.refreshingLabel = refreshingLabel;
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) headerLayout.releaseLabel = releaseLabel;
                if (includeEnd) footerLayout.releaseLabel = releaseLabel;
            }
        };
    }

    /**
     * Ends the refresh under way: the labels are hidden and pulling is possible again.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        headerLayout.setVisibility(GONE);
        footerLayout.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY());
                break;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulling = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(event.getY());
                if (pulling != null) {
                    pulling.setText(pulledFarEnough(event) ? pulling.releaseLabel : pulling.pullLabel);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledFarEnough(event)) {
                        refreshing = true;
                        pulling.setText(pulling.refreshingLabel);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        pulling.setVisibility(GONE);
                    }
                    pulling = null;
                }
                return true;
        }
        return false;
    }

    private void startPullIfReady(float y) {
        if (refreshing || pulling != null) {
            return;
        }
        float dy = y - initialY;
        if (dy > touchSlop && (mode & PULL_FROM_START) != 0 && isReadyForPullStart()) {
            pulling = headerLayout;
        } else if (-dy > touchSlop && (mode & PULL_FROM_END) != 0 && isReadyForPullEnd()) {
            pulling = footerLayout;
        }
        if (pulling != null) {
            currentMode = pulling == headerLayout ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            pulling.setText(pulling.pullLabel);
            pulling.setVisibility(VISIBLE);
        }
    }

    private boolean pulledFarEnough(MotionEvent event) {
        return Math.abs(event.getY() - initialY) >= releaseDistance;
    }

    /** The label above or below the refreshable view, hidden while nothing is pulled. */
    private static class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            this.refreshingLabel = refreshingLabel;
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(Color.GRAY);
            setVisibility(GONE);
        }
    }
}
