/*
 * Tracks whether the device has an active network by polling ConnectivityManager once a second on
 * a background thread. It uses the context given to init, which must be called before
 * startCheckingThread. A restored connection triggers an immediate sync through HanziHeroMatch,
 * while a lost connection is recorded only after three failing checks in a row, so short drops
 * don't flip the state. showDialog posts the network-down message to the activity's handler once,
 * until cancelDialog clears the flag. recycle stops the polling loop after its current sleep.
 */
package com.velvalia.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.match.HanziHeroMatch;

/**
 * 网络状态管理器
 */
public class NetWorkStateMgr
{
    /**
     * Starts false, so the first successful check also triggers a sync.
     */
    private boolean isConnected; //网络是否正常
    private boolean isDisconnectedDialogShown = false; //No Network dialog是否在显示
    private Context context;
    private static NetWorkStateMgr instance;

    private NetWorkStateCheckingThread thread;

    /**
     * 构造
     */
    private NetWorkStateMgr()
    {
    }

    /**
     * 得到实例
     */
    public static NetWorkStateMgr instance()
    {
        if (instance == null)
        {
            instance = new NetWorkStateMgr();
        }

        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * 启动检测线程
     */
    public void startCheckingThread()
    {
        // recycle clears isRun, so calling this after recycle starts a fresh thread.
        if (thread == null || !thread.isRun)
        {
            thread = new NetWorkStateCheckingThread();
            thread.start();
        }
    }

    /**
     * 状态是否是联网的
     *
     * @return
     */
    public boolean isConnected()
    {
        return isConnected;
    }

    /**
     * NoNetwork Dialog的状态
     *
     * @return
     */
    public boolean isDisconnectedDialogShown()
    {
        return isDisconnectedDialogShown;
    }

    /**
     * 显示对话框
     */
    public void showDialog()
    {
        if (!isDisconnectedDialogShown)
        {
            // Set before the message is sent, so repeated calls send one message until
            // cancelDialog resets the flag.
            isDisconnectedDialogShown = true;
            //根据handler的消息ID 显示Dialog
            HanziHeroActivity.self.viewChangingHandler.sendEmptyMessage(HanziHeroActivity.MSG_NET_WORK_DOWN);
        }
    }

    /**
     * 取消对话框显示
     */
    public void cancelDialog()
    {
        this.isDisconnectedDialogShown = false;
    }

    /**
     * Counts failing checks in a row; any successful check resets it to 0.
     */
    private int timeOutCount = 0;
    private final int TIME_OUT_COUNT_MAX = 3;

    /**
     * 检测网络是否通畅
     */
    private void check()
    {
        //获取系统服务
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取网络信息
        NetworkInfo info = cm.getActiveNetworkInfo();
        //如果网络信息不为空并且网络可用
        if (info != null && info.isAvailable())
        {
            //上次的状态是false，当前更新为true的时候，需要同步
            if (!this.isConnected)
            {
                //同步
                HanziHeroMatch.instance().syncImm();
            }
            //超时计数置零
            timeOutCount = 0;
            //更新状态
            this.isConnected = true;
        }
        //网络不正常
        else
        {
            //记录网络错误的次数
            timeOutCount++;
            //如果次数大于最大次数
            if (timeOutCount >= TIME_OUT_COUNT_MAX)
            {
                // With one check a second, the state turns false at the third failing check in a
                // row, about three seconds after the loss.
                this.isConnected = false;
            }
        }
    }

    /**
     * 回收
     */
    public void recycle()
    {
        {
            if (thread != null && thread.isRun)
            {
                // Only clears the flag; the thread finishes its current check and sleep before
                // leaving the loop.
                this.thread.isRun = false;
            }
        }
    }

    /**
     * 定时检测网络状态的线程
     */
    private class NetWorkStateCheckingThread extends Thread
    {
        /**
         * 是否在运行
         */
        boolean isRun = true;

        public NetWorkStateCheckingThread()
        {
        }

        @Override
        public void run()
        {
            // isRun is checked once per cycle, so a stop takes effect within about a second.
            while (isRun)
            {
                check();

                try
                {
                    sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // An interrupt only cuts the sleep short; the loop goes on while isRun is
                    // true.
                    e.printStackTrace();
                }
            }
        }
    }
}
