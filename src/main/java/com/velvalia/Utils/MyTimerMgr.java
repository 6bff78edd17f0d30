package com.velvalia.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理timer的类
 */
public class MyTimerMgr
{
    /**
     * 单例对象
     */
    private static MyTimerMgr instance;

    /**
     * 存储 Timer的列表
     */
    private List<MyTimer> timerList;

    /**
     * 构造函数
     */
    private MyTimerMgr()
    {
        timerList = new ArrayList<MyTimer>();
    }

    /**
     * 该类的实例
     *
     * @return MyTimerMgr类的实例
     */
    public static MyTimerMgr instance()
    {
        if (MyTimerMgr.instance == null)
        {
            MyTimerMgr.instance = new MyTimerMgr();
        }

        return MyTimerMgr.instance;
    }

    /**
     * 建立一个定时器任务
     *
     * @param taskName   任务名,如果存在的话，则重启
     * @param task       定时需要做的任务
     * @param taskPeriod 任务执行周期period ≤ 0 为单次定时器。> 0 为周期性定时器
     * @param delay      任务执行的延时时间 ms
     */
    public void createTimerTask(String taskName, TimerTask task, long taskPeriod, long delay)
    {
        // Names are unique in the list. A known name restarts that timer with the new task (a
        // TimerTask runs on one timer only); the new period and delay are ignored.
        for (int i = 0; i < timerList.size(); i++)
        {
            if (timerList.get(i).taskName.equals(taskName))
            {
                this.timerList.get(i).task = task;
                this.timerList.get(i).restart();
                return;
            }
        }

        MyTimer myTimer = new MyTimer(taskName, task, taskPeriod, delay);
        myTimer.start();
        this.timerList.add(myTimer);
    }

    /**
     * 取消所有的定时器任务
     */
    public void cancelAll()
    {
        // Removing at i and stepping back keeps the index on the next element. Afterwards the list
        // is empty, so the names can be reused.
        for (int i = 0; i < timerList.size(); i++)
        {
            this.timerList.get(i).cancel();
            this.timerList.remove(i);
            i -= 1;
        }
    }

    /**
     * 定时器类
     */
    private class MyTimer
    {
        /**
         * 唯一的定时器
         */
        Timer timer;
        /**
         * 需要执行的任务
         */
        TimerTask task;
        /**
         * 任务的名字
         */
        String taskName;
        /**
         * 任务执行周期period≤0 为一次定时器。>0 为周期性定时器
         */
        long taskPeriod;
        /**
         * 任务执行的延时时间
         */
        long delay;

        /**
         * 构造
         *
         * @param taskName   任务名
         * @param task       任务
         * @param taskPeriod 任务执行周期period≤0 为一次定时器。>0 为周期性定时器
         * @param delay      任务执行的延时时间
         */
        public MyTimer(String taskName, TimerTask task, long taskPeriod, long delay)
        {
            // Each MyTimer owns its own Timer and background thread.
            this.timer = new Timer();
            this.task = task;
            this.taskName = taskName;
            this.taskPeriod = taskPeriod;
            this.delay = delay;
        }

        /**
         * 启动timer
         */
        public void start()
        {
            if (timer != null)
            {
                // A period > 0 repeats every taskPeriod ms after the first delay; otherwise the
                // task runs once after delay ms.
                if (taskPeriod > 0)
                {
                    this.timer.schedule(task, delay, taskPeriod);
                }
                else
                {
                    this.timer.schedule(task, delay);
                }
            }
        }

        /**
         * 重启timer
         */
        public void restart()
        {
            if (timer != null)
            {
                // A cancelled java.util.Timer accepts no new tasks, so a fresh Timer is created
                // below.
                this.timer.cancel();
            }

            timer = new Timer();
            start();
        }

        /**
         * 取消timer
         */
        public void cancel()
        {
            // Stops this timer's thread but leaves the entry in the list; only cancelAll removes
            // entries.
            if (timer != null)
            {
                this.timer.cancel();
            }
        }
    }
}
