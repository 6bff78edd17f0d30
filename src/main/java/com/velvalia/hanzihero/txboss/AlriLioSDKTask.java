/*
 * Base class for background SDK calls. A subclass supplies doInBackground, which returns a
 * Boolean; when it finishes, the result is handed on the main thread to an optional listener.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 封装调用TianXingSDK的AsyncTask
 */
public abstract class AlriLioSDKTask extends AsyncTask<String, Integer, Boolean> {

	public static final String TAG = AlriLioSDKTask.class.getName();

	// //////////////// 结果监听相关 ////////////////

	private OnResultListener onResultListener;

	public interface OnResultListener {
		void onResult(boolean isSucceed);
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	protected Context context;

	public AlriLioSDKTask(Context context) {
		super();
		this.context = context;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		notifyOnResultListener(result);
	}

	/**
	 * Does nothing when no listener is set, so a result that arrives before setOnResultListener is
	 * called is dropped.
	 */
	public void notifyOnResultListener(boolean isSucceed) {
		if (onResultListener != null) {
			onResultListener.onResult(isSucceed);
		}
	}

}
