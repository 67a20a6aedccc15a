/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): single sign-on through the Weibo
 * app. Weibo is not rebuilt, so every authorisation fails at once.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.c;

public class a {

    public a(Activity activity, a_2 authInfo) {
    }

    /** Starts an authorisation: the listener hears at once that it failed. */
    public void a(c listener) {
        listener.onError(new Exception("微博授权不可用"));
    }

    /** The result of the Weibo app's screen; as none is started, there is nothing to finish. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
