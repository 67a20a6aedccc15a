/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): the app's registration with Weibo,
 * its app key, redirect URL and the permissions it asks for.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
