/*
 * Parses an XML stream with SAX and hands each finished element's key and text to a DBInfo entry
 * method chosen by the parse type. setParseType must be called before analysisXML. One shared
 * instance holds the parse type and the element-tracking fields, while each analysisXML call
 * builds a fresh DBInfo, so no question or timeline state carries over between documents. A
 * transaction is begun at document start and ended at document end, or in the error path when
 * parsing throws.
 */
package com.velvalia.database;

import android.text.TextUtils;

import com.velvalia.util.debug.JTLog;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器返回文件
 * parse files return by server
 */
public class SAXDBHandler {

	/**
	 * Created on the first call to instance() and reused after that.
	 */
	private static SAXDBHandler Instance = null;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * database basic information
	 */
	private DBInfo info = new DBInfo();

	/**
	 * parsing type flag
	 * role check the data recorded it 
	 */
	public final static int TYPE_LOCAL_XML 				= 0;
	public final static int TYPE_QUESTION_PASSED_XML   	= 1;//无限闯关
	public final static int TYPE_TIME_LINE 			    = 2;//生生擂
	
	/**
	 * Kept between parses, so a later parse uses the last type given unless it is set again.
	 */
	private int parseType = TYPE_LOCAL_XML;
	
	private String elementLeft = null;
	private String elementRight = null;
	
	public static SAXDBHandler instance() {
		if (null == Instance)
			Instance = new SAXDBHandler();
		return Instance;
	}
	
	private SAXDBHandler() {
	}

	public boolean analysisXML(InputStream is) {
		return analysisXML(is, false);
	}
	
	//isAbandonData用来判断是否丢弃数据
	public boolean analysisXML(InputStream is, boolean isAbandonData) {
		
		//每次进入需要做一次初始化
		info = new DBInfo();
		// Set after the new DBInfo is created, because the flag lives on that instance.
		info.isAbandonData = isAbandonData;
		
		SAXHandler mHandler = new SAXHandler();
		try {
			SAXParserFactory sFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = sFactory.newSAXParser();
			saxParser.parse(is, mHandler.handler);

		} catch (Exception e) {
			JTLog.e(TAG, "read response XML error!");
			JTLog.e(TAG, e.getMessage() + "");
			// A parse that stops early never reaches endDocument, so the transaction it opened is
			// ended here without committing what it wrote.
			DBInfo.isHaveData = false;
			DBManager.instance().endTransaction();
			return false;
		}
		return true;
	}

	public void setParseType(int type){
		parseType = type;
	}
	
	/**
	 * SAX 字符属性处理对象
	 * SAX type analysis function
	 */
	public class SAXHandler {
	
		/**
		 * curKey and sb are reset only in startElement. So endElement passes the name and the text
		 * gathered since the latest start tag, which for a closing parent is its last child's.
		 */
		private String curKey = "";
		private StringBuffer sb = new StringBuffer();
		
		DefaultHandler handler = new DefaultHandler() {

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
				// SAX may split one text node over several calls, so text is appended here and
				// only handed on at endElement.
				sb.append(new String(ch, start, length));
				elementRight = curKey;
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (parseType == TYPE_LOCAL_XML) {
					info.putFromLocalXML(curKey, sb.toString());
				} else if (parseType == TYPE_QUESTION_PASSED_XML){
					info.putFromQuestionPassedXML(curKey, sb.toString());
				} else if(parseType == TYPE_TIME_LINE){
					info.putFromTimeLineXML(curKey, sb.toString());
				}		
			}
			
			@Override
			public void endDocument() throws SAXException {
				super.endDocument();
				JTLog.d(TAG, "文档结尾");
				if (parseType == TYPE_LOCAL_XML) {
				    //write the last parsed stage to the database
					info.putEndFromLocalXML();
				} else if (parseType == TYPE_QUESTION_PASSED_XML){
					info.putEndFromQuestionsPassedXML();
				} else if (parseType == TYPE_TIME_LINE) {
					info.putEndFromTimeLineXML();
				}
				
				// Ends the transaction begun in startDocument after the final write, so the last
				// set is written inside it.
				DBManager.instance().endTransaction();
			}

			@Override
			public void startDocument() throws SAXException {
				super.startDocument();
				// For the two server feeds the presence flag starts false and becomes true only
				// when a stage key is met.
				if (parseType == TYPE_QUESTION_PASSED_XML || parseType == TYPE_TIME_LINE) {
					info.init();// set the game data memory flag.
				} else {
					DBInfo.isHaveData = true;// local data always counts as present
				}	
				JTLog.d(TAG, "文档开头");
				DBManager.instance().beginTransaction();
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				
				super.startElement(uri, localName, qName, attributes);
				// Clearing here drops whitespace between tags, so an element's value starts with
				// its own text.
				sb.setLength(0);
				
				// Uses the qualified name when it is present and the local name otherwise, since
				// which one a parser fills depends on its namespace setting.
				curKey = !TextUtils.isEmpty(qName) ? qName : localName;
				
				if (TextUtils.isEmpty(elementLeft)) {
					elementLeft = curKey;
				} else if (TextUtils.isEmpty(elementRight)) {
					elementRight = curKey;
				}
				
				// Once both names are set, two starts of the same name in a row clear the pair.
				// Otherwise the newest name becomes the left one and the right one is cleared.
				if (!TextUtils.isEmpty(elementLeft) && !TextUtils.isEmpty(elementRight)) {
					if (elementLeft.equals(elementRight) && elementLeft.equals(curKey)) {
						 elementLeft = null;
						 elementRight = null;
					} else {
						elementLeft = curKey;
						elementRight = null;
					}
				}
	
			}
	
		};
	}
}
