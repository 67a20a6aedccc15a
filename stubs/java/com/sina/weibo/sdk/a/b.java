/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): an access token and when it
 * expires.
 */
package com.sina.weibo.sdk.a;

import android.text.TextUtils;

public class b {

    private final String token;
    private final long expiresTime;

    /**
     * @param expiresTime when the token stops being valid, in milliseconds since the epoch
     */
    public b(String token, long expiresTime) {
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Whether the token is set and not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
