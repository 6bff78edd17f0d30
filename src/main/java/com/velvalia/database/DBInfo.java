/*
 * Receives each element's key and text from the SAX handler and turns them into database rows or
 * stored versions. There is one entry method per feed: timeline records, local question sets and
 * phased question sets. Running fields hold state between calls: phase, stage or person number,
 * question, answer, times, and the set being built. So the calls must come in document order: a
 * stage or person key closes the open set, a question key closes the previous question, and an
 * end-of-document call writes what is left. Data-version keys are saved to shared preferences. In
 * abandon mode the version is only compared with the stored timeline version, to flag whether an
 * update is needed.
 */
package com.velvalia.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velvalia.Utils.Tools;
import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hanzihero.HanziQuestion;
import com.velvalia.hanzihero.HanziQuestionSet;
import com.velvalia.hanzihero.LocalQuestions;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.util.debug.JTLog;

import java.util.HashMap;

/**
 * Create offline database XML parse key
 */
public class DBInfo {
	private final String TAG = this.getClass().getSimpleName();
	// pass stage data key
	protected static final String KEY_STAGE = "StageNumber";
	// question data key
	protected static final String KEY_QUESTION = "Question";
	// answer data key
	protected static final String KEY_ANWSER = "Answer";
	// sign-in location data key
	protected static final String KEY_PERSON = "PersonNumber";
	// sign-in time data key
	protected static final String KEY_PERSON_TIME_SHOW = "TimeShow";
	// exit time data key
	protected static final String KEY_PERSON_TIME_QUIT = "TimeQuit";
	// current time data key
	protected static final String KEY_SERVER_TIME = "TimeCurrent";
	// data version key value
	protected static final String KEY_DATA_VERSION = "Version";
	// the stage option player can enter, or the current pass stage option data
	protected static final String KEY_STAGE_START_TIME = "StartTime";
	// the stage option player can enter
	protected static final String KEY_STAGE_END_TIME = "EndTime";
	
	//TEMP DATA
	// current stage phase ID
	private int tempPhaseID = 0;
	//current sign-in location
	private int tempID = 0;
	//current sign-in time
	private String tempTimeShow;
	//current exit time
	private String tempTimeQuit;
	// current stage period data
	private String tempStageStartTime;
	private String tempStageEndTime;
	// current question stem
	private String tempQuestion = null;
	// current answer
	private String tempAnwser = null;
	// current question set
	private HanziQuestionSet set;
	private boolean skipData = false;
	private int dbDataLength = 0;
	// whether it needs to force a replacement of database data
	boolean isForceUpdate = false;
	
	/**
	 * When set, putFromTimeLineXML ignores every key except the data version. It compares that
	 * version with the stored one instead of writing anything.
	 */
	public boolean isAbandonData = false;

	/**
	 * record current XML parsing data
	 */
	private HashMap<String, String> xmlHashMap = new HashMap<String, String>();
	
	/**
	 * video game storage data is true when there is data in XML
	 */
	public static boolean isHaveData = false;
	
	protected DBInfo() {
		skipData = false;
	}

	/**
	 * Clears only the map filled by put(); the running question, answer and timeline fields keep
	 * their values.
	 */
	protected void reset() {
		xmlHashMap.clear();
	}
	
	/**
	 * acquire live game data
	 */
	protected void putFromTimeLineXML(String key, String value) {
		// In abandon mode only the version key gets past this point, so no timeline rows are
		// written.
		if (isAbandonData) {
			if (!key.equals(KEY_DATA_VERSION)) {
				return;
			}
		}	
		// All three entry methods pass the value through the same tab, space and line-break
		// trimming helpers, in the same order, before any parse.
		String temp = Tools.trimTabSymbol(value);
		temp = Tools.trimSpaceSymbol(temp);
		temp = Tools.trimEnterSymbol(temp);
		
		if (key == KEY_STAGE) {
			isHaveData = true;
			// The stage number becomes the phase of the Person rows that follow. A value that is
			// not a number throws NumberFormatException out of this method.
			tempPhaseID = Integer.parseInt(temp);
		}
		if (key == KEY_STAGE_START_TIME) {
			tempStageStartTime = temp;
		}
		if (key == KEY_STAGE_END_TIME) {
			tempStageEndTime = temp;
		}
		if (key == KEY_PERSON) {
			tempID = Integer.parseInt(temp);
		}
		if (key == KEY_PERSON_TIME_SHOW) {
			tempTimeShow = temp;
		}
		// The quit time ends one timeline record. The Person is built from the latest phase,
		// person number, show time and phase times, so those keys must come before the quit time
		// within each record.
		if (key == KEY_PERSON_TIME_QUIT) {
			tempTimeQuit = temp;
			// A transaction is begun for each record here, in addition to the one SAXDBHandler
			// begins at document start.
			DBManager.instance().beginTransaction();
			Person p = new Person(tempPhaseID, tempID, tempTimeShow, tempTimeQuit, tempStageStartTime, tempStageEndTime);
			DBManager.instance().alterTable(DBManager.TABLE_TIME_LINE);
			DBManager.instance().addTimeLine(p);
			
			JTLog.e(TAG, "phaseStartTime : " + tempStageStartTime);
			JTLog.e(TAG, "phaseEndTime : " + tempStageEndTime);
		}
		
		// The version key is handled in both modes: abandon mode only decides whether an update is
		// needed, and otherwise the new version is saved.
		if(key.equals(KEY_DATA_VERSION)){
			if(isAbandonData){
				try {
					SharedPreferences sp = HanziHeroActivity.self.getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
					// The stored version defaults to 0 when none was saved, so any positive new
					// version flags an update. For example, stored 3 and received 4 gives true,
					// while received 3 gives false.
					int dataVersionTimeLineCurr = sp.getInt("HanziHero_Key_Data_Version_Time_Line", 0);
					int dataVersionTimeLineNew = Integer.parseInt(temp);
					
					if(dataVersionTimeLineNew > dataVersionTimeLineCurr){
						 HanziHeroMatch.instance().setNeedUpdate(true);
					} else {
						 HanziHeroMatch.instance().setNeedUpdate(false);
					}
				} catch (Exception e) {
					 HanziHeroMatch.instance().setNeedUpdate(false);
				}
				
			} else {
				putDataVersionToTimeLine(temp);
			}
		}
	}

	/**
	 * acquire ordinary game data
	 */
	protected void putFromLocalXML(String key, String value) {
		String temp = Tools.trimTabSymbol(value);
		temp = Tools.trimSpaceSymbol(temp);
		temp = Tools.trimEnterSymbol(temp);
		// settings question set code
		if (key == KEY_STAGE) {
			// A new stage key closes the set being built: its pending last question is added and
			// the whole set is written before a fresh set starts. This is needed because a
			// question is only committed when the next question or stage arrives.
			if (set != null) {
				HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
				set.addQuestion(question);
	            //add pass stage data to sqLite database
				LocalQuestions.addStageToDB(set,set.getId());
				tempID = 0;
				tempQuestion = null;
				tempAnwser = null;
			}
			set = new HanziQuestionSet();
			// Stage numbers in the XML count from 1 and set ids count from 0, so stage 5 becomes
			// set id 4.
			set.setId(Integer.parseInt(temp) - 1);
		}		
		//set question code 
		if (key == KEY_QUESTION) {
			// The previous stem is added, paired with the answer read after it, only when the next
			// question key appears. The first question of a set has nothing pending and is just
			// held.
			if (!TextUtils.isEmpty(tempQuestion)) {
				HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
				set.addQuestion(question);
				// tempID numbers the questions within a set from 0 and goes back to 0 whenever a
				// set is closed.
				tempID += 1;
			}
			tempQuestion = temp;
		}
		if (key == KEY_ANWSER) {
			temp = Tools.trimSpaceSymbol(temp);
			tempAnwser = temp;
		}
	}

	/**
	 * acquire 无限闯关 data
	 */
	protected void putFromQuestionPassedXML(String key, String value) {
		String temp = Tools.trimTabSymbol(value);
		temp = Tools.trimSpaceSymbol(temp);
		temp = Tools.trimEnterSymbol(temp);
		// In this feed the stage key marks a phase and the person key marks a set within it; both
		// write any open set first.
		if (key.equals(KEY_STAGE)) {
			isHaveData = true;
			if (set != null) {
				HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
				set.addQuestion(question);
				LocalQuestions.addStageToDB(set, tempPhaseID, set.getId());
				tempID = 0;
				tempQuestion = null;
				tempAnwser = null;
				// Clearing set stops the next person key from writing this set a second time.
				set = null;
			}
			// Phases are shifted to count from 0 as well, so phase 2 is held as 1;
			// putEndFromQuestionsPassedXML adds the 1 back for the current match id.
			tempPhaseID = Integer.parseInt(temp) - 1;
		}
		if (key.equals(KEY_PERSON)) {
			if (set != null) {
				HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
				set.addQuestion(question);
				// The set is written under the phase read by the most recent stage key.
				LocalQuestions.addStageToDB(set, tempPhaseID, set.getId());
				tempID = 0;
				tempQuestion = null;
				tempAnwser = null;
			}
			set = new HanziQuestionSet();
			set.setId(Integer.parseInt(temp) - 1);
		}
		if (key.equals(KEY_QUESTION)) {
			if (!TextUtils.isEmpty(tempQuestion)) {
				HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);		
				set.addQuestion(question);
				tempID += 1;
			}
			tempQuestion = temp;
		}
		if (key.equals(KEY_ANWSER)) {
			tempAnwser = temp;
		}
		if(key.equals(KEY_DATA_VERSION)){
			// This feed has no abandon mode, so its version is always saved.
			putDataVersionToQuestions(temp);
		}
	}
	
	/**
	 * store the data version of the question data
	 */
	public void putDataVersionToQuestions(String dataVersion){	
		SharedPreferences sp = HanziHeroActivity.self.getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The static copy is zeroed first so that it stays 0 when the value is empty or not a
		// number. The preference mirrors it: "7" gives 7 in both, "x" gives 0 in both.
		HanziHeroActivity.dataVersionQuestions = 0;
		
		if(TextUtils.isEmpty(dataVersion)){
			editor.putInt("HanziHero_Key_Data_Version_Question", 0);
			editor.commit();	
		} else {
			try {
				int dv = Integer.parseInt(dataVersion);
				HanziHeroActivity.dataVersionQuestions = dv;
				editor.putInt("HanziHero_Key_Data_Version_Question", dv);
				editor.commit();	
			} catch (Exception e) {
				editor.putInt("HanziHero_Key_Data_Version_Question", 0);
				editor.commit();	
			}
		}
	}
	
	/**
	 * Follows the same rules as putDataVersionToQuestions but under the timeline key, which
	 * putFromTimeLineXML reads back in abandon mode.
	 */
	public void putDataVersionToTimeLine(String dataVersion){
		SharedPreferences sp = HanziHeroActivity.self.getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		HanziHeroActivity.dataVersionTimeLine = 0;

		
		if(TextUtils.isEmpty(dataVersion)){
			editor.putInt("HanziHero_Key_Data_Version_Time_Line", 0);
			editor.commit();	
		} else {
			try {
				int dv = Integer.parseInt(dataVersion);
				HanziHeroActivity.dataVersionTimeLine = dv;
				editor.putInt("HanziHero_Key_Data_Version_Time_Line", dv);
				editor.commit();	
			} catch (Exception e) {
				editor.putInt("HanziHero_Key_Data_Version_Time_Line", 0);
				editor.commit();	
			}
		}
	}

	/**
	 * Clears the static presence flag. The timeline and phased entry methods set it again on the
	 * first stage key, so it ends true only if the document held a stage.
	 */
	public void init() {
		isHaveData = false;
	}

	/**
	 * Writes the last question and set, which no later stage key will close. It relies on at least
	 * one stage key having already created a set.
	 */
	public void putEndFromLocalXML() {
	    //分析数据末尾，向数据库中写入数据
		HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
		set.addQuestion(question);
		LocalQuestions.addStageToDB(set,set.getId());
	}
	
	public void putEndFromQuestionsPassedXML() {
		// Skipped when no stage key was seen, so an empty document writes nothing and leaves the
		// current match as it was.
		if (isHaveData) {
			HanziQuestion question = new HanziQuestion(tempID, tempQuestion, tempAnwser);
			set.addQuestion(question);
			
			LocalQuestions.addStageToDB(set, tempPhaseID, set.getId());
			
			// the last parsed phase becomes the current match
			HanziHeroMatch.instance().setCurrentMatchID(tempPhaseID + 1);
		}
	}
	/**
	 * Timeline rows are written as each quit time arrives, so nothing is left to write at document
	 * end.
	 */
	public void putEndFromTimeLineXML() {
	}

	/**
	 * Ends the current DBManager transaction; the parse itself ends its own transaction in
	 * endDocument or on failure.
	 */
	public void endTransactionByLastData() {
		DBManager.instance().endTransaction();
	}
	
	/**
	 * Joins the key parts with underscores, so {"A","B"} gives "A_B". An empty array leaves an
	 * empty string, and substring(0, -1) then throws.
	 */
	protected void put(String[] key, String value){
		String realKey = "";
		
		for(String k : key){
			realKey += k + "_";
		}
		
		realKey = realKey.substring(0, realKey.length() - 1);
		JTLog.d("DBInfo", "put: key -> " + realKey + " value -> " + value);
	
		xmlHashMap.put(realKey, value);
	}
	
	/**
	 * Looks up a key joined the same way as in put; returns null when the key is absent.
	 */
	protected String get(String key){
		return xmlHashMap.get(key);
	}
	
}
