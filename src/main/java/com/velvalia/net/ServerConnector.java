/*
 * Fetches XML from one HTTP endpoint for four kinds of request (server time, time line, passed
 * questions and local questions), retrying when no stream arrives, and reports the outcome through
 * a ConnectionCallBack. Each request first replaces the shared type and serviceReturnInfo fields,
 * then calls connectServer, which reads type to choose how the stream is parsed. Server-time
 * replies are parsed here by SAXHandler into serviceReturnInfo; the other types are handed to
 * SAXDBHandler after it is given a matching parse type. The server-time request runs on its own
 * thread, while the others block the caller; all of them lock this instance while using the shared
 * fields. initContext must be called before the time-line and passed-question requests, because
 * they read SharedPreferences through the static context.
 */
package com.velvalia.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velvalia.database.SAXDBHandler;
import com.velvalia.hanzihero.R;
import com.velvalia.selfupdate.NetworkTool;
import com.velvalia.util.debug.JTLog;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerConnector{

	/**
	 * 连接服务器返回信息
	 */
	private ServiceReturnInfo serviceReturnInfo;

	private static ServerConnector instance = null;
	/**
	 * Creates the connector on first call; the private constructor keeps this the only source of
	 * instances.
	 */
	public static ServerConnector instance() {
		if(instance == null) {
			instance = new ServerConnector();
		}
		return instance;
	}
	private ServerConnector() {
		
	}

	/**
	 * Static and set only by initContext; requests that read preferences or bundled resources
	 * throw NullPointerException if it is still null.
	 */
	private static Context context;
	public void initContext(Context context) {
		ServerConnector.context = context;
	}

	/**
	 * When true, connectServer still makes the network call, and after it returns without an
	 * exception replaces the stream with a bundled raw resource chosen by the stored version.
	 */
	public static boolean isParseTimeLineFromLocal = false;
	public static boolean isParseQuestionsPassedFromLocal = false;

	/**
	 * 请求记录类型 0:SERVER_TIME 1:QUESTIONS_LIVE 2:QUESTIONS_PASSED 3:TIME_LINE 4:QUESTIONS_LOCAL
	 */
	private int type;
	
	private final String TAG = this.getClass().getSimpleName();

	// TYPE
	public static final int TYPE_SERVER_TIME = 0;
	public static final int TYPE_QUESTIONS_LIVE = 1;
	public static final int TYPE_QUESTIONS_PASSED = 2;
	public static final int TYPE_TIME_LINE = 3;
	public static final int TYPE_QUESTIONS_LOCAL = 4;

	// 请求类型
	public static final String HTTP_HOST = "http://ota.hanzi-server.example/apparea/hanzi/hanzi_op.jsp?type=";
	public static final String REQUEST_TYPE_SERVER_TIME = "servertime";
	public static final String REQUEST_TYPE_QUESTIONS_LIVE = "questions_live";
	public static final String REQUEST_TYPE_QUESTIONS_LOCAL = "questions_local";
	public static final String REQUEST_TYPE_QUESTIONS_PASSED = "questions_passed";
	public static final String REQUEST_TYPE_TIMELINE_LIVE = "timeline_live";
	public static final String REQUEST_TYPE_VERSION = "&version=";

	/**
	 * 请求服务器时间
	 * 
	 * @param callBack
	 */
	public void connectForServerTime(final ConnectionCallBack callBack) {
		final String httpURL = HTTP_HOST + REQUEST_TYPE_SERVER_TIME;
		// The method returns at once; the callback runs on this new thread, not on the caller's
		// thread.
		Thread serviceThread = new Thread() {
			@Override
			public void run() {
				// type and serviceReturnInfo are shared by every request, so one request at a
				// time sets and reads them.
				synchronized (ServerConnector.this) {
					serviceReturnInfo = new ServiceReturnInfo();
					type = TYPE_SERVER_TIME;
					boolean isOK = connectServer(httpURL, 3);

					if (isOK) {
						// 完成
						callBack.serverReturnSucceed(type, serviceReturnInfo);
					} else {
						callBack.serverReturnFailed(type, serviceReturnInfo);
					}
				}
			}
		};
		serviceThread.start();
	}

	/**
	 * 读取时间轴数据
	 * 
	 * @param callBack
	 */
	public void connectForTimeLine(final ConnectionCallBack callBack) {
		connectForTimeLine(callBack, false);
	}

	/**
	 * 读取时间轴数据
	 * 
	 * @param callBack
	 * @param isAbandonData
	 *            是否是抛弃请求下来的数据的请求(不保存数据，用于检查版本更新)
	 */
	public synchronized void connectForTimeLine(final ConnectionCallBack callBack,
			boolean isAbandonData) {
		serviceReturnInfo = new ServiceReturnInfo();
		type = TYPE_TIME_LINE;
		SharedPreferences spMatchData = context.getSharedPreferences(
				"HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
		int timeLineVer = spMatchData.getInt(
				"HanziHero_Key_Data_Version_Time_Line", 0);
		final String httpURL = HTTP_HOST + REQUEST_TYPE_TIMELINE_LIVE
				+ REQUEST_TYPE_VERSION + timeLineVer;
		boolean isOK = connectServer(httpURL, 3, isAbandonData);

		if (isOK) {
			// 完成
			callBack.serverReturnSucceed(type, serviceReturnInfo);
		} else {
			callBack.serverReturnFailed(type, serviceReturnInfo);
		}
	}

	/**
	 * 读取PASSED题库数据
	 * 
	 * @param callBack
	 */
	public synchronized void connectForQuestionsPassed(final ConnectionCallBack callBack) {
		// Like the time-line request, but reads the question version key and never abandons data.
		serviceReturnInfo = new ServiceReturnInfo();
		type = TYPE_QUESTIONS_PASSED;
		SharedPreferences spMatchData = context.getSharedPreferences(
				"HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
		final int ver = spMatchData.getInt(
				"HanziHero_Key_Data_Version_Question", 0);
		final String httpURL = HTTP_HOST + REQUEST_TYPE_QUESTIONS_PASSED
				+ REQUEST_TYPE_VERSION + ver;

		// 联网获得数据
		boolean isOK = connectServer(httpURL, 3);

		if (isOK) {
			// 完成
			callBack.serverReturnSucceed(type, serviceReturnInfo);
		} else {
			callBack.serverReturnFailed(type, serviceReturnInfo);
		}
	}

	/**
	 * 读取LOCAL题库数据
	 * 
	 * @param callBack
	 */
	public synchronized void connectForQuestionsLocal(final ConnectionCallBack callBack) {
		// No version parameter is sent for local questions.
		serviceReturnInfo = new ServiceReturnInfo();
		type = TYPE_QUESTIONS_LOCAL;
		final String httpURL = HTTP_HOST + REQUEST_TYPE_QUESTIONS_LOCAL;
		boolean isOK = connectServer(httpURL, 3);

		if (isOK) {
			// 完成
			callBack.serverReturnSucceed(type, serviceReturnInfo);
		} else {
			callBack.serverReturnFailed(type, serviceReturnInfo);
		}
	}

	private boolean connectServer(String httpURL, int times) {
		// Callers that do not choose otherwise keep the parsed data.
		return connectServer(httpURL, times, false);
	}

	/**
	 * 连接服务器
	 * 
	 * @param httpURL
	 * @param times
	 *            最多尝试次数
	 * @param isAbandonData
	 */
	private boolean connectServer(String httpURL, int times,
			boolean isAbandonData) {
		InputStream responseXML = null;
		try {
			// The second argument grows with each attempt: 1500, 3000 and then 4500 for three
			// attempts.
			int tryingTimes = 0;
			do {
				// 从连接获得数据流
				try {
					responseXML = NetworkTool.getStreamFromNetConnection(
							httpURL, (tryingTimes + 1) * 1500);
					
					int ver;
					// This override runs only if the network call did not throw, since an
					// exception skips the rest of the try block. Version 1 selects time_line_v2
					// and every other version selects time_line_v1.
					if (type == TYPE_TIME_LINE && isParseTimeLineFromLocal) {
						ver = context.getSharedPreferences(
								"HanziHero_SP_Match_Data", Context.MODE_PRIVATE).getInt(
								"HanziHero_Key_Data_Version_Time_Line", 0);

						if (ver == 0) {
							responseXML = context.getResources()
									.openRawResource(R.raw.time_line_v1);
						} else if (ver == 1) {
							responseXML = context.getResources()
									.openRawResource(R.raw.time_line_v2);
						} else if (ver == 2) {
							responseXML = context.getResources()
									.openRawResource(R.raw.time_line_v1);
						} else {
							responseXML = context.getResources()
									.openRawResource(R.raw.time_line_v1);
						}
					}
					
					if (type == TYPE_QUESTIONS_PASSED && isParseQuestionsPassedFromLocal) {
						ver = context.getSharedPreferences(
								"HanziHero_SP_Match_Data", Context.MODE_PRIVATE).getInt(
								"HanziHero_Key_Data_Version_Question", 0);

						// Versions 0, 1 and 2 all select passed_questions; any other version,
						// including a negative one, selects no_update.
						if (ver == 0) {
							responseXML = context.getResources()
									.openRawResource(R.raw.passed_questions);
						} else if (ver == 1) {
							responseXML = context.getResources()
									.openRawResource(R.raw.passed_questions);
						} else if (ver == 2) {
							responseXML = context.getResources()
									.openRawResource(R.raw.passed_questions);
						} else {
							responseXML = context.getResources()
									.openRawResource(R.raw.no_update);
						}
					}
				} catch (Exception e) {
					JTLog.e(TAG, "" + e.getMessage());
				}

				tryingTimes++;
				// The loop ends on the first non-null stream or after times attempts; if all fail,
				// the null stream still goes on to parsing.
				if (null == responseXML) {
					JTLog.e(TAG, "网络连接失败，尝试次数 -> " + (tryingTimes));
				}
			} while (null == responseXML && tryingTimes < times);

			if (type == TYPE_SERVER_TIME) {
				// With a null stream, SAXParser.parse throws IllegalArgumentException, which
				// analysisXML catches and reports as false.
				boolean isOK = analysisXML(responseXML);
				if (!isOK) {
					return false;
				}
			} else {
				if (type == TYPE_QUESTIONS_LOCAL) {
					// The shared SAXDBHandler parse type has to be set before analysisXML; the
					// server-time type never reaches this branch.
					SAXDBHandler.instance().setParseType(SAXDBHandler.TYPE_LOCAL_XML);
				} else if (type == TYPE_QUESTIONS_PASSED) {
					SAXDBHandler.instance().setParseType(SAXDBHandler.TYPE_QUESTION_PASSED_XML);
				} else if (type == TYPE_TIME_LINE) {
					SAXDBHandler.instance().setParseType(SAXDBHandler.TYPE_TIME_LINE);
				}

				boolean isOK = SAXDBHandler.instance().analysisXML(
						responseXML, isAbandonData);
				if (!isOK) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Any exception thrown outside the per-attempt catch, including one from SAXDBHandler,
			// is logged and reported as failure.
			JTLog.e(TAG, "" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * 检测网络数据是否需要更新
	 */
	public void isNeedUpdate(){
		// Runs a blocking time-line request with isAbandonData true and ignores both callbacks, so
		// any effect comes only from what SAXDBHandler does during parsing.
		connectForTimeLine(new ConnectionCallBack() {
			
			@Override
			public void serverReturnSucceed(int type, ServiceReturnInfo info) {
			}
			
			@Override
			public void serverReturnFailed(int type, ServiceReturnInfo info) {
			}
		}, true);
	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * 用于解析从服务器发过来的XML
	 * 
	 * @param is
	 *            XML的InputStream
	 * @return 读取是否成功
	 */
	public boolean analysisXML(InputStream is) {
		
		boolean result = true;
		// A new handler writes into whatever serviceReturnInfo the latest request created; values
		// parsed before an error stay stored even when the result is false.
		SAXHandler saxHandler = new SAXHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			try {
				// External entity resolution is turned off. Parsers that do not support a feature
				// throw here, and that is ignored so parsing still goes ahead.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, saxHandler.handler);
		} catch (Exception e) {
			result = false;
			JTLog.e(TAG, "read response XML error!");
			JTLog.e(TAG, e.getMessage());
		}
		return result;
	}

	/**
	 * Stores each element's text under its tag name, so a repeated or nested tag overwrites the
	 * earlier value; for example the text of a TimeCurrent element becomes the value read by
	 * getTimeCurrent.
	 */
	class SAXHandler {
		private String curKey = "";
		// the text of curKey so far: the parser may hand it over in several pieces
		private StringBuffer sb = new StringBuffer();
		DefaultHandler handler = new DefaultHandler() {
			// 接收文档的开始的通知。
			@Override
			public void startDocument() throws SAXException {
				super.startDocument();
				JTLog.d(TAG, "文档开头");
			}

			// 接收文档的结尾的通知。
			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				JTLog.d(TAG, "文档结尾");
			}

			// 接收元素开始的通知。
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				// qName is used when present; localName is the fallback when the parser leaves
				// qName empty.
				curKey = !TextUtils.isEmpty(qName) ? qName : localName;
				// Clears the text of the previous element so it does not prefix the new one.
				sb.setLength(0);
			}

			// 接收元素结束的通知。
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				super.endElement(uri, localName, qName);
				// whitespace after an element belongs to no key
				curKey = "";
			}

			// 接收字符数据的通知。
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				super.characters(ch, start, length);
				String value = new String(ch, start, length);
				// 将值放置在map之中，以后用使用
				if (!TextUtils.isEmpty(curKey)) {
					sb.append(value);
					serviceReturnInfo.put(curKey, sb.toString());
				}
			}
		};
	}
}
