/*
 * Manages importing question data into the database and converting between database rows and
 * in-game question sets. The import methods read bundled XML resources through the shared
 * SAXDBHandler or ask ServerConnector to fetch data, then record the outcome in a
 * SharedPreferences file. The isNeedImport checks read the same flags, so they decide which
 * imports still have to run. The conversion helpers turn list positions into question ids and copy
 * or reset answer states depending on direction.
 */
package com.velvalia.hanzihero;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvalia.database.DBManager;
import com.velvalia.database.Question;
import com.velvalia.database.SAXDBHandler;
import com.velvalia.net.ConnectionCallBack;
import com.velvalia.net.ServerConnector;
import com.velvalia.net.ServiceReturnInfo;
import com.velvalia.util.debug.JTLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalQuestions {

	/**
	 * These flags are true while an import is still pending: they default to true when absent,
	 * success writes false and failure writes true. A fresh install therefore reports every import
	 * as needed.
	 */
	public static final String	KEY_LOCAL_QUESTIONS_DONE	= "HanziHero_Key_Local_Questions_Done";
	public static final String	KEY_PASSED_QUESTIONS_DONE	= "HanziHero_Key_Passed_Questions_Done";
	public static final String	KEY_TIME_LINE_DONE	= "HanziHero_Key_Time_Line_Done";
	public static final String KEY_ONE_PRON_MULTI_CHAR_MODE_QUESTIONS_DONE = "HanziHero_Key_One_Pron_Multi_Char_Mode_Questions_Done";
	public static final String	SP_LOCAL_QUESTIONS			= "HanziHero_SP_Local_Questions";
	private static final String	TAG							= "LocalQuestion";
	/**
	 * In-memory id counter for rows built here, starting at 0 in each process and increased once
	 * per converted question.
	 */
	private static int id = 0;

	public static boolean  isNeedToLoadLocalData = false;
	/**
	 * Reassigned by every method to the same preferences file, so the asynchronous callbacks write
	 * there whichever method set it last.
	 */
	public static SharedPreferences	sp;
	public static SharedPreferences	dataSp;

	public static void init(Context context) {
		// The flag is cleared first, so the bundled data is parsed at most once per time it is
		// set.
		if (isNeedToLoadLocalData) {
			isNeedToLoadLocalData = false;
			// The parse type must be set before each analysisXML call because the handler is a
			// single shared instance; type 1 is used for the passed-questions file and type 2 for
			// the time line.
			InputStream is = context.getResources().openRawResource(R.raw.passed_questions);
			// 设置保存类型为通过关
			SAXDBHandler.instance().setParseType(1);
			SAXDBHandler.instance().analysisXML(is);
			is = context.getResources().openRawResource(R.raw.time_line);
			// 设置保存类型为时间轴
			SAXDBHandler.instance().setParseType(2);
			SAXDBHandler.instance().analysisXML(is);
		}
	}

	public static boolean isNeedImportPassedQuestions(Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		boolean re = sp.getBoolean(KEY_PASSED_QUESTIONS_DONE, true);
		int localVersion = HanziHeroActivity.self.getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE).getInt("HanziHero_Key_Data_Version_Question", 0);
		// Also needed when no question data version has been stored (read as 0) or the activity's
		// current version is 0.
		return re || (localVersion == 0) || (HanziHeroActivity.dataVersionQuestions == 0);
	}

	public static boolean isNeedImportTimeLine(Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		boolean re = sp.getBoolean(KEY_TIME_LINE_DONE, true);
		int localVersion = HanziHeroActivity.self.getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE).getInt("HanziHero_Key_Data_Version_Time_Line", 0);
		// Same rule as for passed questions, using the time-line version values.
		return re || (localVersion == 0) || (HanziHeroActivity.dataVersionTimeLine == 0);
	}

	public static boolean isNeedImportLocalQuestions(Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_LOCAL_QUESTIONS_DONE, true);
	}

	public static boolean isNeedImportOnePronMultiCharModeQuestions(Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_ONE_PRON_MULTI_CHAR_MODE_QUESTIONS_DONE, true);
	}

	public static boolean isNeedImportAnything(Context context) {
		// All three checks run before combining; the one-pron-multi-char flag is not part of this
		// result.
		boolean r1 = isNeedImportLocalQuestions(context);
		boolean r2 = isNeedImportTimeLine(context);
		boolean r3 = isNeedImportPassedQuestions(context);
		return r1 || r2 || r3;
	}

	public static void importTimeLineFromServer(final Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		ServerConnector.instance().connectForTimeLine(new ConnectionCallBack() {
			@Override
			public void serverReturnSucceed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				// On success the time-line flag is cleared, so isNeedImportTimeLine returns true
				// afterwards only if a version value is 0.
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_TIME_LINE_DONE, false);
				edit.commit();
				JTLog.e(TAG, "Import time line from server SUCCEED");
			}

			@Override
			public void serverReturnFailed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_TIME_LINE_DONE, true);
				edit.commit();
				JTLog.e(TAG, "Import time line from server FAILED");
			}
		});
	}

	public static void importPassedQuestionsFromServer(final Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		ServerConnector.instance().connectForQuestionsPassed(new ConnectionCallBack() {
			@Override
			public void serverReturnSucceed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_PASSED_QUESTIONS_DONE, false);
				edit.commit();
				JTLog.e(TAG, "Import passed questions from server SUCCEED");
			}

			@Override
			public void serverReturnFailed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_PASSED_QUESTIONS_DONE, true);
				edit.commit();
				JTLog.e(TAG, "Import passed questions from server FAILED");
			}
		});
	}

	// 导入本地题目
	public static void importLocalQuestions(Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		// Type 0 selects the local-question parse, set before parsing the bundled resource.
		SAXDBHandler.instance().setParseType(0);
		InputStream is = context.getResources().openRawResource(R.raw.local_questions);
		// The returned boolean decides the flag: true clears it, false leaves the import pending;
		// one commit saves either result.
		boolean isOK = SAXDBHandler.instance().analysisXML(is, false);
		SharedPreferences.Editor edit = sp.edit();
		if (isOK) {
			edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, false);
			JTLog.i(TAG, "Import local questions from server SUCCEED");
		} else {
			edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, true);
			JTLog.e(TAG, "Import local questions from server FAILED");
		}
		edit.commit();
	}

	public static void importLocalQuestionsFromServer(final Context context) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		ServerConnector.instance().connectForQuestionsLocal(new ConnectionCallBack() {
			@Override
			public void serverReturnSucceed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, false);
				edit.commit();
				JTLog.e(TAG, "Import local questions from server SUCCEED");
			}

			@Override
			public void serverReturnFailed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, true);
				edit.commit();
				JTLog.e(TAG, "Import local questions from server FAILED");
			}
		});
	}
	
	public static void importLocalQuestionsFromServer(final Context context, final ConnectionCallBack callback) {
		sp = context.getSharedPreferences(SP_LOCAL_QUESTIONS, Context.MODE_PRIVATE);
		ServerConnector.instance().connectForQuestionsLocal(new ConnectionCallBack() {
			@Override
			public void serverReturnSucceed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, false);
				edit.commit();
				JTLog.e(TAG, "Import local questions from server SUCCEED");
				// The flag is committed before the caller's callback runs, so the caller already
				// sees the updated state.
				callback.serverReturnSucceed(cbId, serviceReturnInfo);
			}

			@Override
			public void serverReturnFailed(int cbId, ServiceReturnInfo serviceReturnInfo) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean(KEY_LOCAL_QUESTIONS_DONE, true);
				edit.commit();
				JTLog.e(TAG, "Import local questions from server FAILED");
				callback.serverReturnFailed(cbId, serviceReturnInfo);
			}
		});
	}

	public static void addStageToDB(HanziQuestionSet hanziQuestions, int number) {
		DBManager.instance().alterTable("score_mode_stage");
		// The two-argument overload uses phase 0 and writes to the score-mode table.
		DBManager.instance().add(convertHanziQuestionToQuestion(hanziQuestions, number));
		JTLog.e(TAG, "Table: " + DBManager.instance().getCurrentOperateTable() + " DATA added. Stage " + number);
	}

	public static void addStageToDB(HanziQuestionSet hanziQuestions, int number, int stageNum) {
		DBManager.instance().alterTable("passed_match_mode_stage");
		// Here number becomes each row's phase number and stageNum its stage number, in the
		// passed-match table.
		DBManager.instance().add(convertHanziQuestionToQuestion(hanziQuestions, number, stageNum));
		JTLog.e(TAG, "Table: " + DBManager.instance().getCurrentOperateTable() + " DATA added. Stage " + stageNum);
	}

	private static Question convertHanziQuestionToQuestion(HanziQuestion hanziQuestion, int stageNum) {
		Question question = new Question();
		// Each built row takes the next counter value; states start at 0 whatever the question's
		// current state.
		question.id = id;
		question.stageNumber = stageNum;
		question.info = hanziQuestion.getInfo();
		question.anwser = hanziQuestion.getAnwser();
		question.state = 0;
		question.stateInLive = 0;
		idPlus();
		return question;
	}

	private static List<Question> convertHanziQuestionToQuestion(HanziQuestionSet hanziQuestions, int stageNum) {
		// Delegates with phase 0.
		return convertHanziQuestionToQuestion(hanziQuestions, 0, stageNum);
	}

	private static List<Question> convertHanziQuestionToQuestion(HanziQuestionSet hanziQuestions, int phaseNumber, int stageNum) {
		List<Question> answers = new ArrayList<Question>();
		for (int i = 0; i < hanziQuestions.getCount(); i++) {
			HanziQuestion hanziQuestion = hanziQuestions.getQuestionByID(i);
			Question question = new Question();
			question.id = id;
			question.phaseNumber = phaseNumber;
			question.stageNumber = stageNum;
			question.info = hanziQuestion.getInfo();
			question.anwser = hanziQuestion.getAnwser();
			question.state = 0;
			question.stateInLive = 0;
			// One row per question in set order, each with a fresh counter id, so n questions
			// advance the counter by n.
			answers.add(question);
			idPlus();
		}
		return answers;
	}

	public static HanziQuestionSet convertQuestionListToHanziQuestionSet(List<Question> questions, int stageNum) {
		HanziQuestionSet hanziQuestions = new HanziQuestionSet();
		hanziQuestions.setId(stageNum);
		for (int i = 0; i < questions.size(); i++) {
			HanziQuestion hanziQuestion = new HanziQuestion();
			Question question = questions.get(i);
			// The id is the list position, not a database id; HanziStage treats ids 0–12 as path
			// slots, so the query order decides which question fills each slot.
			hanziQuestion.setId(i);
			hanziQuestion.setInfo(question.info);
			hanziQuestion.setAnwser(question.anwser);
			hanziQuestions.addQuestion(hanziQuestion);
		}
		return hanziQuestions;
	}

	public static HanziQuestionSet convertQuestionListToHanziQuestionSetIncludeLiveMatchState(List<Question> questions, int stageNum) {
		HanziQuestionSet hanziQuestions = new HanziQuestionSet();
		hanziQuestions.setId(stageNum);
		for (int i = 0; i < questions.size(); i++) {
			HanziQuestion hanziQuestion = new HanziQuestion();
			Question question = questions.get(i);
			hanziQuestion.setId(i);
			hanziQuestion.setInfo(question.info);
			hanziQuestion.setAnwser(question.anwser);
			// Only the live-match state is restored; the normal state is left at its default.
			hanziQuestion.setStateInLive(question.stateInLive);
			hanziQuestions.addQuestion(hanziQuestion);
		}
		return hanziQuestions;
	}

	/**
	 * Reverse direction: answer states are copied as they are rather than reset, and no id is
	 * assigned here.
	 */
	public static List<Question> convertHanziQuestionSetToQuestionList(HanziQuestionSet hanziQuestions, int stageNum) {
		List<Question> answers = new ArrayList<Question>();
		for (int i = 0; i < hanziQuestions.getCount(); i++) {
			HanziQuestion hanziQuestion = hanziQuestions.getQuestionByID(i);
			Question question = new Question();
			question.info = hanziQuestion.getInfo();
			question.anwser = hanziQuestion.getAnwser();
			question.state = hanziQuestion.getState();
			question.stateInLive = hanziQuestion.getStateInLive();
			question.stageNumber = stageNum;
			answers.add(question);
		}
		return answers;
	}

	public static List<Question> convertHanziQuestionSetToQuestionList(HanziQuestionSet hanziQuestions, int phaseNumber, int stageNum) {
		List<Question> answers = new ArrayList<Question>();
		for (int i = 0; i < hanziQuestions.getCount(); i++) {
			HanziQuestion hanziQuestion = hanziQuestions.getQuestionByID(i);
			Question question = new Question();
			question.info = hanziQuestion.getInfo();
			question.anwser = hanziQuestion.getAnwser();
			question.state = hanziQuestion.getState();
			question.stateInLive = hanziQuestion.getStateInLive();
			question.stageNumber = stageNum;
			// Same as the two-argument overload apart from the phase number.
			question.phaseNumber = phaseNumber;
			answers.add(question);
		}
		return answers;
	}

	private static void idPlus() {
		id++;
	}
}
