/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner): hears whether a banner got an ad.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
