/*
 * Builds a dialog in code that sits at the bottom of the screen. A vertical root holds a rounded
 * white group of menu rows separated by hairline dividers, then a separate rounded cancel row.
 * Colours are read from the context theme once, in the constructor, so theme changes made later do
 * not reach them. Callers add items, and optionally a title and a listener, before showMenu. An
 * item click dismisses the sheet and then reports the item's position. The cancel row, and an
 * outside touch when enabled, cancel the sheet.
 */
package com.miveto.speedtopic.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miveto.speedtopic.R;

/**
 * Bottom menu: a rounded group of items over a separate cancel button. Item and cancel colours
 * come from the theme of the context (ActionSheetStyleIOS7 sets them), so a caller may setTheme
 * before building the sheet.
 */
public class ActionSheet extends Dialog {

    public interface MenuItemClickListener {
        void onItemClick(int itemPosition);
    }

    private final float density;
    private final int itemColor;
    private final LinearLayout itemsGroup;
    private final TextView cancelButton;
    private TextView titleView;
    private int itemCount;
    private MenuItemClickListener itemClickListener;

    public ActionSheet(Context context) {
        super(context);
        // dp() uses density to turn dp values into pixels, e.g. 8dp at density 2.0 is 16px.
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(R.styleable.ActionSheet);
        // The fallback colours apply when the theme does not set the attribute.
        itemColor = a.getColor(R.styleable.ActionSheet_actionSheetItemColor, 0xFF333333);
        int cancelColor = a.getColor(R.styleable.ActionSheet_actionSheetCancelColor, 0xFF999999);
        a.recycle();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int gap = dp(8);
        root.setPadding(gap, gap, gap, gap);

        itemsGroup = new LinearLayout(context);
        itemsGroup.setOrientation(LinearLayout.VERTICAL);
        itemsGroup.setBackground(roundRect());
        // A 1x1 grey shape is the one-pixel divider. SHOW_DIVIDER_MIDDLE draws it only between
        // rows, not above the first or below the last.
        GradientDrawable line = new GradientDrawable();
        line.setColor(0xFFDDDDDD);
        line.setSize(1, 1);
        itemsGroup.setDividerDrawable(line);
        itemsGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        root.addView(itemsGroup);

        cancelButton = newRow("取消", cancelColor);
        cancelButton.setBackground(roundRect());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This calls cancel() rather than dismiss(), so a cancel listener set on the
                // dialog runs too.
                cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = gap;
        root.addView(cancelButton, lp);

        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        // The transparent window background lets the rounded corners and padding gaps show what is
        // behind the sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The sheet stretches across the bottom edge, and the input-method animation slides it up
        // from there.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }

    public void setCancelButtonTitle(String title) {
        cancelButton.setText(title);
    }

    /**
     * Appends items; each one reports its position (0 for the first item ever added) to the
     * listener and closes the sheet.
     */
    public void addItems(String... titles) {
        for (String title : titles) {
            // The position comes from a running count that is shared across calls, so numbering
            // continues. Adding two items and then one gives 0, 1 and 2.
            final int position = itemCount++;
            TextView item = newRow(title, itemColor);
            TypedValue pressed = new TypedValue();
            // Resolving selectableItemBackground from the theme gives each row the platform's
            // pressed feedback.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressed, true);
            item.setBackgroundResource(pressed.resourceId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs. The listener is called directly,
                    // so setItemClickListener must come before the sheet is shown.
                    dismiss();
                    itemClickListener.onItemClick(position);
                }
            });
            itemsGroup.addView(item);
        }
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void showMenu() {
        show();
    }

    /**
     * Shows the title as a small grey line above the items.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The title row is created once and inserted at index 0, so it stays above items added
        // before or after it. Later calls only change its text.
        if (titleView == null) {
            titleView = newRow(title, 0xFF999999);
            titleView.setTextSize(13);
            itemsGroup.addView(titleView, 0);
        }
        titleView.setText(title);
    }

    private TextView newRow(CharSequence text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        // The 14dp vertical padding sets each row's touch height.
        row.setPadding(dp(8), dp(14), dp(8), dp(14));
        return row;
    }

    private GradientDrawable roundRect() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(dp(8));
        return shape;
    }

    private int dp(int value) {
        // The cast truncates toward zero, e.g. 8 at density 1.5 gives 12, and 5 at density 1.5
        // gives 7.
        return (int) (value * density);
    }
}
