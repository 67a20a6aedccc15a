/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner): the ad service is not rebuilt, so the
 * banner is an empty view and every load reports no ad.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    /** The code onNoAD reports: no ad to show. */
    private static final int NO_AD = 501;

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Seconds between ad rotations; with no ads, nothing rotates. */
    public void setRefresh(int seconds) {
    }

    /** Whether a close button is shown over the ad; with no ads, none is. */
    public void setShowClose(boolean showClose) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(NO_AD);
        }
    }
}
