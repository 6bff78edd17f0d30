/*
 * Stand-in for the Weibo SDK's authorization listener (com.weibo.sdk.android.WeiboAuthListener),
 * which can't be had here. The game's activity implements it and passes each answer to
 * com.velvalia.othersdk.WeiboMgr.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);
}
