/*
 * Stand-in for the Weibo SDK's authorization dialog error (com.weibo.sdk.android.WeiboDialogError),
 * which can't be had here. The game reads only its message.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {

    public WeiboDialogError(String message) {
        super(message);
    }
}
