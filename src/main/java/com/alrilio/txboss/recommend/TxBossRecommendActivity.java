/*
 * Shows a recommendation page in a WebView and lets the page decide what the back key does. init
 * picks a server URL from a type string and stores appId and licenceVerify in static fields.
 * onCreate starts a background thread that posts a JSON body with appId, a random nonce and a
 * derived session key. That thread passes every UI step to the main-thread handler: a toast for
 * failures and a runnable that loads HTML. The reply is shown as HTML only when it cannot be
 * parsed as a JSON response; a parsed reply yields a toast and an empty page.
 */
package com.alrilio.txboss.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;
import com.alrilio.txboss.recommend.json.JSONRecommendRequest;
import com.alrilio.txboss.recommend.json.JSONRecommendResponse;

import java.util.HashMap;
import java.util.Map;

public class TxBossRecommendActivity extends Activity {

	static final String TAG = TxBossRecommendActivity.class.getName();

	/**
	 * 服务测试地址21
	 */
	public static final String SERVER_ADDRESS_TYPE_TEST_21 = "test_21";

	/**
	 * 服务测试地址94
	 */
	public static final String SERVER_ADDRESS_TYPE_TEST_94 = "test_94";

	/**
	 * 服务测试地址251
	 */
	public static final String SERVER_ADDRESS_TYPE_TEST_251 = "test_251";

	/**
	 * 测试环境
	 */
	public static final String SERVER_ADDRESS_TYPE_TEST = "test";

	/**
	 * 生产环境
	 */
	public static final String SERVER_ADDRESS_TYPE_PRODUCTION = "producation";

	/**
	 * 服务器地址
	 */
	static String serverUrl = "http://10.0.1.251:14000";
	/**
	 * Defaults used until init runs; the load thread reads these statics at request time, so init
	 * must be called before the activity starts to affect a request.
	 */
	static int appId = 2;
	static String licenceVerify = "YOUR_LICENCE_VERIFY";

	/**
	 * @param serverAddressType
	 *            服务器地址类型，SERVER_ADDRESS_TYPE_* 之一
	 * @param appId
	 *            应用的appId
	 * @param licenceVerify
	 *            用于生成sessionKey的校验串
	 */
	public static void init(String serverAddressType, int appId, String licenceVerify) {
		if (serverAddressType == null || licenceVerify == null) {
			throw new NullPointerException("传入参数serverAddressType和licenceVerify为Null。");

		}

		// 校验传入的serverAddressType是否合法
		if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST)) {
			serverUrl = "http://10.0.1.250:14000";

		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_PRODUCTION)) {
			serverUrl = "http://recommend.open.example:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_94)) {
			serverUrl = "http://10.0.0.94:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_251)) {
			serverUrl = "http://10.0.1.251:14000";
		} else if (serverAddressType.equals(SERVER_ADDRESS_TYPE_TEST_21)) {
			serverUrl = "http://10.0.0.21:14000";
		} else {
			// An unknown type throws before the assignments below, leaving serverUrl, appId and
			// licenceVerify unchanged.
			throw new RuntimeException(
					"传入的serverAddressType非TxBossRecommendActivity.TEST_URL或者TxBossRecommendActivity.PRODUCTION_URL。");
		}

		TxBossRecommendActivity.appId = appId;
		TxBossRecommendActivity.licenceVerify = licenceVerify;
	}

	private Resources resources;
	WebView webView;
	Thread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		// Layout and view ids are looked up by name at run time, so the host app must ship a
		// layout named txboss_recommend_home_page containing a view with id webView.
		setContentView(resources.getIdentifier("txboss_recommend_home_page", "layout", getPackageName()));
		webView = (WebView) findViewById(resources.getIdentifier("webView", "id", getPackageName()));
		webView.getSettings().setJavaScriptEnabled(true);

		final TxBossRecommendActivity activity = this;
		// Any download the page starts is passed as an ACTION_VIEW intent to whichever app handles
		// that URL, rather than being saved by the WebView.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Log.d(TAG, "url = " + url);
				Log.d(TAG, "userAgent = " + userAgent);
				Log.d(TAG, "contentDisposition = " + contentDisposition);
				Log.d(TAG, "mimetype = " + mimetype);
				Log.d(TAG, "contentLength = " + contentLength);
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
		loadThread = new Thread() {

			@Override
			public final void run() {
				String requestUrl = serverUrl;
				String postBody = JSONRecommendRequest.toJSON(getApplicationContext());

				Log.i(TAG, "requestUrl = " + requestUrl);
				Log.i(TAG, "postBody = " + postBody);

				Map<String, String> params = new HashMap<String, String>();
				params.put("appId", appId + "");
				String nonceStr = Util.randomString();

				// The nonce is sent in clear next to sessionKey = MD5(nonceStr + licenceVerify),
				// so a receiver holding the same licenceVerify can recompute the key.
				String sessionKey = Util.MD5(nonceStr + licenceVerify);
				Log.i(TAG, "appId = " + appId);
				Log.i(TAG, "nonceStr = " + nonceStr);
				params.put("nonceStr", nonceStr);
				params.put("sessionKey", sessionKey);

				String responseText = Util.post(requestUrl, postBody, params);
				// A null reply is treated as a network failure: a toast with code 0, then an empty
				// page.
				if (responseText == null) {
					handler.post(new NotifyThread("联网失败", 0));// 联网失败
					handler.post(new LoadDataThread(""));
				} else {

					Log.i(TAG, "responseText = " + responseText);
					JSONRecommendResponse response = null;
					try {
						// A parse failure is only printed, leaving response null, which routes the
						// reply to the HTML branch below.
						response = JSON.parseObject(responseText, JSONRecommendResponse.class);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (response != null) {
						JSONResponseBase.Error error = response.getError();
						// A parsed reply always ends in an empty page, and its error decides the
						// toast: code 5 with message m shows m(5), while no error shows 联网失败(0).
						if (error != null) {
							handler.post(new NotifyThread(error.getMessage(), error.getCode()));// 返回错误信息
						} else {
							handler.post(new NotifyThread("联网失败", 0));// 联网失败
						}
						handler.post(new LoadDataThread(""));
					} else {
						// Only text that does not parse as a response object reaches the WebView
						// as a page.
						handler.post(new LoadDataThread(responseText));
					}
					// Cleared only on this branch; after a null reply the field keeps the finished
					// thread.
					loadThread = null;
				}

			}

		};
		loadThread.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * load thread or the JavaScript bridge run on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * Although named as a thread, this is a Runnable run on handler. It installs the JavaScript
	 * bridge and a WebViewClient before loading html, so the loaded page can call local_obj.
	 */
	private final class LoadDataThread implements Runnable {
		private String html = null;

		LoadDataThread(String html) {
			this.html = html;
		}

		public final void run() {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public final void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

			});
			// serverUrl is the base URL, so relative links and resources in html resolve against
			// the chosen server; an empty string gives a blank page.
			webView.loadDataWithBaseURL(serverUrl, html, "text/html", "UTF-8", null);
		}
	}

	private final class NotifyThread implements Runnable {

		private String text = "联网失败";
		private int code = 0;

		NotifyThread(String text, int code) {
			this.text = text;
			this.code = code;
		}

		/**
		 * Appends the code in parentheses, so text 联网失败 with code 0 shows 联网失败(0).
		 */
		public final void run() {
			String text = this.text + "(" + code + ")";
			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public final void goBack(final String html) {
			// Bridge calls arrive on a WebView background thread, so the decision is posted to
			// handler. A page still containing backBtn-normal.png is asked to run its goToStore
			// function; any other page, or null html, closes the activity.
			handler.post(new Runnable() {
				public final void run() {
					if (html != null && html.indexOf("backBtn-normal.png") != -1) {
						getOuterActivity().webView.loadUrl("javascript:goToStore()");
					} else {
						getOuterActivity().finish();
					}
				}
			});
		}

		final TxBossRecommendActivity getOuterActivity() {
			return TxBossRecommendActivity.this;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Without a connected network the page is not consulted and the default back handling
			// runs.
			if (!(netInfo == null ? false : netInfo.isConnected())) {
				return super.onKeyDown(keyCode, event);
			}

			// 把页面内容交给 local_obj.goBack，由它决定回到商店还是关闭页面
			webView.loadUrl("javascript:window.local_obj.goBack(document.getElementsByTagName('html')[0].innerHTML);");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
