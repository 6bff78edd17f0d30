/*
 * Sends a message carrying the target view to the activity's viewChangingHandler from the
 * AsyncTask worker thread, and the handler acts on it on its own thread. setActivity and
 * setTargetView must be called before execute, because doInBackground uses both fields directly.
 * No result is returned.
 */
package com.velvalia.Utils;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.velvalia.hanzihero.HanziHeroActivity;

/**
 * 在后台向界面handler发送目标VIEW的消息
 */
public class TXAsyncTask extends AsyncTask
{
    /**
     * 目标VIEW
     */
    private View targetView;
    /**
     * HanziHero的引用
     */
    private HanziHeroActivity activity;

    @Override
    protected Object doInBackground(Object[] params)
    {
        Message message = new Message();
        message.what = HanziHeroActivity.MSG_SET_CONTENT_VIEW_CALL_METHOD;
        message.obj = this.targetView;
        // Only queues the message; the view change happens when the handler's looper processes it.
        activity.viewChangingHandler.sendMessage(message);

        return null;
    }

    /**
     * 设置HanziHeroActivity的引用
     *
     * @param activity
     */
    public void setActivity(HanziHeroActivity activity)
    {
        this.activity = activity;
    }

    /**
     * 设置目标VIEW
     *
     * @param view
     */
    public void setTargetView(View view)
    {
        this.targetView = view;
    }
}
