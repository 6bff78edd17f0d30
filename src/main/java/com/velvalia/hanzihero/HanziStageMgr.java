/*
 * Process-wide registry and factory for HanziStage objects. Each start method points DBManager at
 * a table, loads questions from it and wraps them in a new stage whose id is the stage or person
 * number. The resume variant also restores each question's saved live-match state. The start
 * methods return stages without adding them to the registry list.
 */
package com.velvalia.hanzihero;

import com.velvalia.database.DBManager;
import com.velvalia.database.Question;

import java.util.ArrayList;
import java.util.List;

public class HanziStageMgr {

	private static HanziStageMgr	instance	= null;

	private List<HanziStage> stageList = new ArrayList<HanziStage>();

	/**
	 * Created lazily on first call and then shared by every caller.
	 */
	public static HanziStageMgr instance() {
		if (instance == null) {
			instance = new HanziStageMgr();
		}
		return instance;
	}

	private HanziStageMgr() {
	}

	public void addStage(HanziStage stage) {
		stageList.add(stage);
	}

	/**
	 * Drops the first stage with the same id and appends the new one, so a replaced stage moves to
	 * the end of the list.
	 */
	public void updateOrAddStage(HanziStage stage) {
		for (int i = 0; i < stageList.size(); i++) {
			if (stageList.get(i).getId() == stage.getId()) {
				stageList.remove(i);
				break;
			}
		}
		stageList.add(stage);
	}

	public HanziStage startStage(int stageNum) {
		// The table is selected before querying, since the query runs against the table DBManager
		// currently has selected.
		DBManager.instance().alterTable("score_mode_stage");
		List<Question> questions = DBManager.instance().query(stageNum);
		HanziStage hanziStage = new HanziStage();
		hanziStage.setId(stageNum);
		HanziQuestionSet hanziQuestionSet = LocalQuestions.convertQuestionListToHanziQuestionSet(questions, stageNum);
		hanziStage.setQuestionSet(hanziQuestionSet);
		return hanziStage;
	}

	public HanziStage startPersonStage(int phaseNumber, int personNumber) {
		DBManager.instance().alterTable("passed_match_mode_stage");
		List<Question> questions = DBManager.instance().query(phaseNumber, personNumber);
		HanziStage hanziStage = new HanziStage();
		// Keyed by person number; the phase number is used only for the query and is not stored on
		// the stage.
		hanziStage.setId(personNumber);
		HanziQuestionSet hanziQuestionSet = LocalQuestions.convertQuestionListToHanziQuestionSet(questions, personNumber);
		hanziStage.setQuestionSet(hanziQuestionSet);
		return hanziStage;
	}

	public HanziStage resumePersonStage(int phaseNumber, int personNumber) {
		DBManager.instance().alterTable("passed_match_mode_stage");
		// Unlike startPersonStage, this keeps the saved live-match state so a live match can
		// continue where it stopped.
		List<Question> questions = DBManager.instance().queryIncludeLiveMatchState(phaseNumber, personNumber);
		HanziStage hanziStage = new HanziStage();
		hanziStage.setId(personNumber);
		HanziQuestionSet hanziQuestionSet = LocalQuestions.convertQuestionListToHanziQuestionSetIncludeLiveMatchState(
				questions, personNumber);
		hanziStage.setQuestionSet(hanziQuestionSet);
		return hanziStage;
	}
}
