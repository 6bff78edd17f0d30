/*
 * Stand-in for the game's link to WeChat (com.velvalia.othersdk.WechatMgr), whose source is not in
 * the tree and whose service can't be had here. Once registered, WeChat counts as there, Moments
 * included. A share is "sent" by writing its picture (PNG) and text under the app's files folder,
 * files/wechat/session.* for a chat and files/wechat/timeline.* for Moments. The send call returns 0
 * when both are written (anything else means failed); WeChat's answer then reaches the handler given
 * to setHandleIntent through onResp, on the main thread.
 */
package com.velvalia.othersdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WechatMgr {

    private static WechatMgr instance;

    private Context context;
    private IWXAPIEventHandler eventHandler;
    private boolean isRegistered;

    private WechatMgr() {
    }

    public static WechatMgr instance() {
        if (instance == null) {
            instance = new WechatMgr();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
    }

    /** WeChat's answers to this app go to handler from now on. */
    public void setHandleIntent(Intent intent, IWXAPIEventHandler handler) {
        eventHandler = handler;
    }

    public void regToWechat() {
        isRegistered = true;
    }

    public boolean isSupportWX() {
        return isRegistered;
    }

    public boolean isSupportFriendCircle() {
        return isRegistered;
    }

    /** Shares image and text to a chat. */
    public int sendImageReqToWX(Bitmap image, String text) {
        return send("session", image, text);
    }

    /** Shares image and text to Moments. */
    public int sendImageReqToWXFriendCircle(Bitmap image, String text) {
        return send("timeline", image, text);
    }

    private int send(String scene, Bitmap image, String text) {
        File dir = new File(context.getFilesDir(), "wechat");
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, scene + ".png"));
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            out = new FileOutputStream(new File(dir, scene + ".txt"));
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        }

        final IWXAPIEventHandler handler = eventHandler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                BaseResp resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                handler.onResp(resp);
            }
        });
        return 0;
    }
}
