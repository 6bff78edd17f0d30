package com.velvalia.database;

import com.velvalia.util.debug.JTLog;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a local XML stream with a caller's handler, the same SAXParserFactory way as
 * SAXDBHandler; errors are logged, not thrown, so callers need no try block.
 */
public class SAXHelper {

	private static SAXHelper Instance = null;
	private final String TAG = this.getClass().getSimpleName();

	public static SAXHelper getInstance() {
		if (null == Instance)
			Instance = new SAXHelper();
		return Instance;
	}

	private SAXHelper() {
	}

	/**
	 * @param is      XML to read; not closed here
	 * @param handler gets the SAX events; on an error it keeps what it collected so far
	 */
	public void parse(InputStream is, DefaultHandler handler) {
		try {
			SAXParserFactory sFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = sFactory.newSAXParser();
			saxParser.parse(is, handler);
		} catch (Exception e) {
			JTLog.e(TAG, "parse XML error!");
			JTLog.e(TAG, e.getMessage() + "");
		}
	}
}
