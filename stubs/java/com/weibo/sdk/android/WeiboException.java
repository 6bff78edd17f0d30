/*
 * Stand-in for the Weibo SDK's exception (com.weibo.sdk.android.WeiboException), which can't be had
 * here. The game reads only its message.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
