/*
 * Base activity for the app's screens. On Android 4.4 it pads the status bar area, it finds the
 * views of a shared navigation bar, and it reports each resume and pause to Umeng analytics
 * through MobclickAgent. Subclasses call initNavgationBar after setting their layout, then use the
 * four nav fields.
 */
package com.miveto.speedtopic.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miveto.speedtopic.R;
import com.miveto.speedtopic.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Must already be false when onCreate runs for the status bar padding to be skipped. A
     * subclass field initializer is early enough; an assignment after super.onCreate is not.
     */
    protected boolean immersive = true;
    protected Context context;
    protected TextView tvNavTitle;
    protected ImageView ivNavLeft;
    protected TextView tvNavRight;
    protected ImageView ivNavRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        immersive();
        super.onCreate(savedInstanceState);
        context = this;
    }

    /**
     * Immersive status bar on 4.4
     */
    private void immersive() {
        if (immersive) {
            // Only API 19 and 20 take this path; on every other level the window is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 4.4
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // The flag is written back only when it is missing, so a window that is already
                // translucent is not touched again.
                if ((winParams.flags & bits) == 0) {
                    winParams.flags |= bits;
                    window.setAttributes(winParams);
                }
                // With a translucent status bar, content starts underneath it. A view as tall as
                // the bar, coloured colorPrimary, is inserted as the first child of the decor
                // view's first child, which pushes the rest of the content below the bar.
                ViewGroup contentLayout = (ViewGroup) ((ViewGroup) getWindow()
                        .getDecorView()).getChildAt(0);
                View statusBarLayout = new View(this);
                ViewGroup.LayoutParams statusBarLayoutLp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtil.statusBarHeight(this));
                statusBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                contentLayout.addView(statusBarLayout, 0, statusBarLayoutLp);
            }
        }
    }

    protected void initNavgationBar() {
        // Each lookup returns null when the current layout has no view with that id, so this must
        // run after setContentView.
        tvNavTitle = (TextView) findViewById(R.id.tvNavTitle);
        ivNavLeft = (ImageView) findViewById(R.id.ivNavLeft);

        tvNavRight = (TextView) findViewById(R.id.tvNavRight);
        ivNavRight = (ImageView) findViewById(R.id.ivNavRight);
    }

    protected void setNavRightEnable(boolean enable) {
        if (tvNavRight != null) {
            tvNavRight.setEnabled(enable);
            if (enable) {
                tvNavRight.setAlpha(1.0f);
            } else {
                // The disabled state is shown at half opacity; nothing happens when the layout has
                // no tvNavRight.
                tvNavRight.setAlpha(0.5f);
            }
        }
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
