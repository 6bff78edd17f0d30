/*
 * Lazily created single instance that runs a two-step view switch for one activity.
 * startChangingView records the outgoing and incoming views, sets the loading flag, and posts
 * MSG_LOADING_RESOURCES and then MSG_VIEW_ANIMATION_OUT to the activity's handler from a
 * short-lived thread. loadingFinish, called once the switch may complete, clears the flag, pushes
 * the incoming view and posts MSG_LOADING_DONE and MSG_VIEW_ANIMATION_IN. setActivity must run
 * before either call.
 */
package com.velvalia.hanzihero;

import android.os.Looper;
import android.os.Message;
import android.view.View;

public class ViewGroupMgr {

	// 判断当前是否处在切换View的状态
	private boolean isLoading = false;

	// 上下文环境
	private HanziHeroActivity activity;

	// 当前的和即将进入的View
	private View currentView;
	private View nextView;

	// 单例模式
	private static ViewGroupMgr instance;

	/**
	 * 初始化 activity
	 * 
	 * @param activity
	 */
	public void setActivity(HanziHeroActivity activity) {
		this.activity = activity;
	}

	// 构造方法
	private ViewGroupMgr() {
	}

	/**
	 * @return ViewGroupMgr句柄
	 */
	public static ViewGroupMgr instance() {
		if (instance == null)
			instance = new ViewGroupMgr();
		return instance;
	}

	// 获取当前切换View状态
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * 改变当前View
	 * 
	 * @param curr
	 *            当前的View
	 * @param next
	 *            即将切换到的View
	 */
	public void startChangingView(View curr, View next) {
		currentView = curr;
		nextView = next;
		isLoading = true;
		
		// 声明切换线程
		Thread threadChangeView = new Thread() {
			@Override
			public void run() {

				// Gives this thread a Looper so that myLooper() below is non-null.
				Looper.prepare();
				// 发出等待信息，显示等待界面
				activity.loadingHandler.sendEmptyMessage(HanziHeroActivity.MSG_LOADING_RESOURCES);

				// 发出信息隐藏当前View
				Message msg = new Message();
				msg.what = HanziHeroActivity.MSG_VIEW_ANIMATION_OUT;
				msg.obj = currentView;
				activity.loadingHandler.sendMessage(msg);
				// 本线程的队列无事可做，退出后循环即返回，线程结束
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		
		// 开启线程切换View
		threadChangeView.start();
	}

	/**
	 * 当切换View过程结束时调用这个方法
	 */
	public void loadingFinish() {
		// 如果还处在loading状态
		if (isLoading) {
			// Cleared first so that a second loadingFinish before the next startChangingView does
			// nothing.
			isLoading = false;

			// 发出结束loading信号
			activity.loadingHandler.sendEmptyMessage(HanziHeroActivity.MSG_LOADING_DONE);

			// activity 显示该View
			activity.pushView(nextView);

			// 发出信息显示并初始化即将进入的View
			Message msg = new Message();
			msg.what = HanziHeroActivity.MSG_VIEW_ANIMATION_IN;
			msg.obj = nextView;
			activity.loadingHandler.sendMessage(msg);
		}
	}
}
