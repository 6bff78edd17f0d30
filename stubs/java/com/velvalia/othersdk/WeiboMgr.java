/*
 * Stand-in for the game's link to Sina Weibo (com.velvalia.othersdk.WeiboMgr), whose source is not
 * in the tree and whose service can't be had here. The account counts as authorised. shareToWeibo
 * "posts" the text given to setUserContent by writing it to files/weibo/status.txt under the app's
 * files folder, and reports to the activity's loadingHandler: 50002 when written, 50001 when not. An
 * authorisation answer passed on by the activity sends the text on completion and 50001 otherwise.
 */
package com.velvalia.othersdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class WeiboMgr {

    private static final int MSG_WEIBO_SHARE_ERROR = 50001;
    private static final int MSG_WEIBO_SHARE_SUCCEED = 50002;

    private static WeiboMgr instance;

    private Activity activity;
    private String userContent = "";

    private WeiboMgr() {
    }

    public static WeiboMgr instance() {
        if (instance == null) {
            instance = new WeiboMgr();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setUserContent(String content) {
        userContent = content;
    }

    public void shareToWeibo() {
        File dir = new File(activity.getFilesDir(), "weibo");
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, "status.txt"));
            try {
                out.write(userContent.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            report(MSG_WEIBO_SHARE_ERROR);
            return;
        }
        report(MSG_WEIBO_SHARE_SUCCEED);
    }

    /** Authorisation granted: the text goes out. */
    public void onComplete(Bundle values) {
        shareToWeibo();
    }

    /** Authorisation cancelled: nothing is shared. */
    public void onCancel() {
        report(MSG_WEIBO_SHARE_ERROR);
    }

    /** Authorisation or service error: nothing is shared. */
    public void weiboDown(String message) {
        report(MSG_WEIBO_SHARE_ERROR);
    }

    /** Result of the Weibo client's login screen; there is no client here, so none comes back. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sends what to the activity's public loadingHandler. The field is looked up by name so that this
     * stand-in does not need the activity's class to compile.
     */
    private void report(int what) {
        try {
            Handler handler = (Handler) activity.getClass().getField("loadingHandler").get(activity);
            handler.sendEmptyMessage(what);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
