/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): posting a status. Weibo is not
 * rebuilt, so every post fails at once.
 */
package com.sina.weibo.sdk.d;

import android.content.Context;
import android.graphics.Bitmap;

public class b {

    public b(Context context, String appKey, com.sina.weibo.sdk.a.b token) {
    }

    /**
     * Posts text with an optional image and position (latitude, longitude as strings): the
     * listener hears at once that it failed.
     */
    public void a(String content, Bitmap image, String latitude, String longitude, a listener) {
        listener.onError(new Exception("微博服务不可用"));
    }
}
