/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): hears how an authorisation ended.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c {

    /** Authorised; values carry the token. The stand-in never authorises. */
    void onComplete(Bundle values);

    void onError(Exception e);
}
