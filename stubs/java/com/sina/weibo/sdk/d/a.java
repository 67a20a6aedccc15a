/*
 * Stand-in for the obfuscated Weibo SDK (com.sina.weibo.sdk): hears how a Weibo API request
 * ended.
 */
package com.sina.weibo.sdk.d;

public interface a {

    /** The server's reply. The stand-in never has one. */
    void onComplete(String response);

    void onError(Exception e);
}
