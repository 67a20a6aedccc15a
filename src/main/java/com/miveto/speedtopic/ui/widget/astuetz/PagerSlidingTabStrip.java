/*
 * Keeps a tab row in step with a ViewPager. setViewPager builds one TextView per adapter page
 * inside a LinearLayout and registers a page listener. That listener stores the scrolled position
 * and fraction, which onDraw reads to place the indicator, and it restyles the tabs when a page is
 * selected. updateTabs applies the shared style fields to every tab. Until setViewPager runs there
 * are no tabs, so updateTabs does nothing and onDraw returns early; the style setters can
 * therefore be called before or after it.
 */
package com.miveto.speedtopic.ui.widget.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs titled by the pager adapter's page titles. A tap selects that page. Under the
 * current tab an indicator line, in the selected text colour, follows the swipe. A thin underline
 * runs under the whole row and dividers sit between tabs. The row scrolls to keep the current tab
 * in view unless the tabs share the width (setShouldExpand).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The underline colour is fixed; unlike the divider colour it has no setter.
     */
    private static final int UNDERLINE_COLOR = 0x1A000000;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Page index and the 0..1 fraction the pager has scrolled past it, as last reported by
     * onPageScrolled; onDraw places the indicator from these two values.
     */
    private int currentPosition;
    private float currentOffset;

    private boolean shouldExpand;
    private int dividerColor = 0x1A000000;
    private int underlineHeight;
    private int indicatorHeight;
    /**
     * Divider inset and tab padding are set once from the display density and have no setters.
     */
    private final int dividerPadding;
    private final int tabPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF000000;
    /**
     * With 0, setBackgroundResource leaves each tab without a background.
     */
    private int tabBackground;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches tabsContainer to at least this view's width, which weighted tabs need in order
        // to share the width.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the underline, indicator and
        // dividers are all drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // For example, at density 2 the underline is 4 px, the indicator 6 px, the divider inset
        // 24 px and the tab padding 48 px.
        float density = getResources().getDisplayMetrics().density;
        underlineHeight = (int) (2 * density);
        indicatorHeight = (int) (3 * density);
        dividerPadding = (int) (12 * density);
        tabPadding = (int) (24 * density);
        // 12 sp is converted to pixels once, so setTextSize also takes pixels and updateTabs
        // applies the size as COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                // Keeps the indicator's tab centred; HorizontalScrollView clamps the scroll.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Only recolours the text; the indicator moves through onPageScrolled.
                updateTabs();
            }
        });

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Fails if the pager has no adapter yet.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the index for the click listener.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * true: the tabs share the width equally; false: each tab is as wide as its title.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabs();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        indicatorHeight = heightPx;
        invalidate();
    }

    public void setTextSize(int sizePx) {
        textSize = sizePx;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
        invalidate();
    }

    /**
     * A drawable resource for each tab; 0 for none.
     */
    public void setTabBackground(int resId) {
        tabBackground = resId;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Width 0 with weight 1 splits the container's width equally; this relies on
            // setFillViewport making the container as wide as the view.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The colour follows the pager's selected item, not currentPosition, so during a swipe
            // the text only changes colour once the new page is selected.
            tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
            tab.setBackgroundResource(tabBackground);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Returning here also avoids reading a tab at currentPosition when there are none.
        if (count == 0) {
            return;
        }
        int height = getHeight();

        paint.setColor(UNDERLINE_COLOR);
        // The canvas is in scrolled coordinates, so the full container width underlines every tab,
        // including the ones scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        // Between the current tab and the next one, as far as the swipe has gone.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: current tab 0..100, next tab 100..250, offset 0.4 gives left 40 and right 160.
        // The last tab has no next tab to move towards.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(selectedTextColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            int x = tabsContainer.getChildAt(i).getRight();
            // A 1 px line at each tab's right edge, except the last, inset by dividerPadding at
            // the top and bottom.
            canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
        }
    }
}
