/*
 * Tracks one player's walk through a stage of 13 questions whose ids are slot positions laid out
 * in five layers of 1, 3, 5, 3 and 1 questions (layer 1 is 1–3, layer 2 is 4–8, layer 3 is 9–11).
 * A right answer climbs one layer through questionMapper. A wrong answer keeps the layer and steps
 * sideways along a fixed left or right path, or ends the run when that path runs out. The first
 * wrong answer on the centre column flags both neighbours as waiting and asks the UI, through
 * HanziHeroActivity's handler, for a side; setDirection or randomDirection then picks it.
 * levelLayer and currentQuestion must agree, because the pass check reads the layer while the next
 * id is derived from the question id.
 */
package com.velvalia.hanzihero;

import android.app.Dialog;

import java.util.Random;

public class HanziStage {

	public static final int DIR_TO_DOWN = 0;
	public static final int DIR_TO_LEFT = 1;
	public static final int DIR_TO_RIGHT = 2;

	public static final int ERROR_NONE = 0;
	public static final int ERROR_PASS_ALL = 1;
	public static final int ERROR_OUT = 2;

	/**
	 * Centre column, one id per layer: index is levelLayer, value is the question id on the
	 * straight path.
	 */
	private static final int[] PATH_NUM_RIGHT = new int[] { 0, 2, 6, 10, 12 };
	/**
	 * Per layer, the ids visited after wrong answers when moving left, starting at the centre id;
	 * the last entry is where a further wrong answer returns ERROR_OUT. Layer 0 is {0}, so a wrong
	 * first answer always ends the run.
	 */
	private static final int[][] PATH_NUM_WRONG_TO_LEFT = new int[][] { new int[1], new int[] { 2, 1 },
			new int[] { 6, 5, 4 }, new int[] { 10, 9 }, new int[] { 12 } };
	/**
	 * Mirror of the left paths, stepping to higher ids; the final entries 3, 8 and 11 are the
	 * right-hand edges.
	 */
	private static final int[][] PATH_NUM_WRONG_TO_RIGHT = new int[][] { new int[1], new int[] { 2, 3 },
			new int[] { 6, 7, 8 }, new int[] { 10, 11 }, new int[] { 12 } };

	private Random random = new Random();
	/**
	 * DIR_TO_DOWN means no side has been chosen yet; randomDirection only ever yields LEFT or
	 * RIGHT.
	 */
	private int currentDirection = DIR_TO_DOWN;
	private boolean isShowing = false;
	/**
	 * Index into the path tables, from 0 to 4; only right answers, setLevel and reset change it.
	 */
	private int levelLayer = 0;
	private int score;
	private int phaseNumber;

	private HanziQuestion currentQuestion;
	private HanziQuestionSet currentQuestionSet;

	private Dialog dialogSwitchSide = null;

	private int id;

	public void setQuestionSet(HanziQuestionSet questionSet) {
		currentQuestionSet = questionSet;
	}

	public HanziQuestionSet getHanziQuestionSet() {
		return currentQuestionSet;
	}

	public HanziQuestion getQuesionByID(int number) {
		return currentQuestionSet.getQuestionByID(number);
	}

	/**
	 * Priority order: any question currently showing, then the first wrong one sitting at a path
	 * end, then the last question if it was answered right; null otherwise, including for an empty
	 * set.
	 */
	public HanziQuestion getQuestionByCurrentShown() {
		// 匹配 同步 正常
		for (int i = 0; i < currentQuestionSet.getCount(); i++) {
			HanziQuestion temp = currentQuestionSet.getQuestionByID(i);
			if (temp.getStateInLive() == HanziQuestion.STATE_SHOWING) {
				return temp;
			}
		}
		// 匹配 同步 跳转
		for (int i = 0; i < currentQuestionSet.getCount(); i++) {
			HanziQuestion temp = currentQuestionSet.getQuestionByID(i);
			if (isWrongAndNearBorder(temp)) {
				return temp;
			}
		}
		// 匹配 同步 正常 (最后一个题(已通过))
		if (currentQuestionSet.getCount() > 0) {
			if (currentQuestionSet.getQuestionByID(currentQuestionSet.getCount() - 1).getStateInLive() == HanziQuestion.STATE_CORRECT_ANWSER) {
				return currentQuestionSet.getQuestionByID(currentQuestionSet.getCount() - 1);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public boolean isWrongAndNearBorder(HanziQuestion temp) {
		boolean isMatch = false;
		// Live-match mode compares the live state, other modes the normal state.
		if (HanziHeroActivity.currentPlayMode == HanziHeroActivity.PLAY_MODE_LIVE_MATCH) {
			isMatch = true;
		}
		// Exactly the last entries of the left and right wrong paths, so a wrong answer on one of
		// these ids has ended the run.
		int[] number = new int[] { 0, 1, 3, 4, 8, 9, 11, 12 };
		for (int i = 0; i < number.length; i++) {
			if (getStateOfQuestions(temp.getId(),
					isMatch) == HanziQuestion.STATE_WRONG_ANWSER && temp.getId() == number[i]) {
				return true;
			}
		}
		return false;
	}

	public int getPhaseNumber() {
		return phaseNumber;
	}

	public void setPhaseNumber(int phaseNumber) {
		this.phaseNumber = phaseNumber;
	}

	/**
	 * Next id after a right answer from the current id: centre ids step down the centre column (2
	 * -> 6), side ids map to a fixed id in the layer below (5 -> 9, 3 -> 7); unknown ids give -1.
	 */
	private int questionMapper() {
		int ori = currentQuestion.getId();
		for (int i = 0; i < PATH_NUM_RIGHT.length; i++) {
			if (ori == PATH_NUM_RIGHT[i]) {
				return PATH_NUM_RIGHT[i + 1];
			}
		}
		switch (ori) {
		case 4:
		case 5:
			return 9;
		case 9:
			return 12;
		case 7:
			return 11;
		case 1:
			return 5;
		case 3:
			return 7;
		case 8:
			return 11;
		case 11:
			return 12;
		default:
			return -1;
		}
	}

	/**
	 * Returns ERROR_NONE after moving, ERROR_PASS_ALL when the last layer is answered right,
	 * ERROR_OUT when a wrong path is exhausted, and -1 while waiting for the player to pick a
	 * side.
	 */
	public int gotoNextQuestion(boolean isRight) {
		if (isRight) {
			if (levelLayer == PATH_NUM_RIGHT.length - 1) {
				return ERROR_PASS_ALL;
			}
			// The layer is raised before questionMapper runs; the mapper works from the question
			// id, not the layer.
			levelLayer++;
			currentQuestion = currentQuestionSet.getQuestionByID(questionMapper());
			currentQuestion.show(HanziHeroActivity.isMatch());
		} else {
			int indexTemp = 0;
			// With no side chosen, the current id is checked against both paths. On layer 0 or 4
			// it is the only entry, so the answer is out. On layer 2 with id 6, it is index 0 of
			// both {6,5,4} and {6,7,8}, so the side-choice branch runs.
			if (currentDirection == DIR_TO_DOWN) {
				indexTemp = findIndex(PATH_NUM_WRONG_TO_LEFT[levelLayer]);
				if (indexTemp == PATH_NUM_WRONG_TO_LEFT[levelLayer].length - 1) {
					return ERROR_OUT;
				}
				indexTemp = findIndex(PATH_NUM_WRONG_TO_RIGHT[levelLayer]);
				if (indexTemp == PATH_NUM_WRONG_TO_RIGHT[levelLayer].length - 1) {
					return ERROR_OUT;
				} else {
					// Flags and the side-choice message are sent only when no switch-side dialog
					// is showing, which avoids repeating them for the same wrong answer.
					if (dialogSwitchSide == null || dialogSwitchSide.isShowing() == false) {
						setWaittingFlag(levelLayer);
						HanziHeroActivity.self.viewChangingHandler
								.sendEmptyMessage(HanziHeroActivity.MSG_REFRESH_PLAY_VIEW);
						showWaittingDialog(isRight);
					}
					return -1;
				}
			}
			if (currentDirection == DIR_TO_LEFT) {
				// Steps one entry outward, e.g. layer 2 left: 6 -> 5 -> 4, then ERROR_OUT. If the
				// current id is not in the path, findIndex gives -1 and the first entry is chosen.
				indexTemp = findIndex(PATH_NUM_WRONG_TO_LEFT[levelLayer]);
				if (indexTemp == PATH_NUM_WRONG_TO_LEFT[levelLayer].length - 1) {
					return ERROR_OUT;
				} else {
					currentQuestion = currentQuestionSet
							.getQuestionByID(PATH_NUM_WRONG_TO_LEFT[levelLayer][indexTemp + 1]);
					currentQuestion.show(HanziHeroActivity.isMatch());
				}
			}
			if (currentDirection == DIR_TO_RIGHT) {
				indexTemp = findIndex(PATH_NUM_WRONG_TO_RIGHT[levelLayer]);
				if (indexTemp == PATH_NUM_WRONG_TO_RIGHT[levelLayer].length - 1) {
					return ERROR_OUT;
				} else {
					currentQuestion = currentQuestionSet
							.getQuestionByID(PATH_NUM_WRONG_TO_RIGHT[levelLayer][indexTemp + 1]);
					currentQuestion.show(HanziHeroActivity.isMatch());
				}
			}
		}
		return ERROR_NONE;
	}

	public void showWaittingDialog(boolean isRight) {
		HanziHeroActivity.self.viewChangingHandler.sendEmptyMessage(HanziHeroActivity.MSG_DIR_DIALOG_SHOW);
	}

	public void setWaittingFlag() {
		setWaittingFlag(levelLayer);
	}

	/**
	 * Marks the two ids beside the layer's centre as awaiting a choice, e.g. level 2 centre 6
	 * flags 5 and 7.
	 */
	private void setWaittingFlag(int level) {
		int indexTemp = PATH_NUM_RIGHT[level];
		getQuesionByID(indexTemp - 1).waittingForSelection();
		getQuesionByID(indexTemp + 1).waittingForSelection();
	}

	public void randomDirection() {
		// nextInt(2) is 0 or 1, so the result is DIR_TO_LEFT or DIR_TO_RIGHT.
		currentDirection = random.nextInt(2) + 1;
	}

	public void clearWaittingFlag() {
		if (currentQuestionSet != null) {
			for (int i = 0; i < currentQuestionSet.getCount(); i++) {
				HanziQuestion temp = currentQuestionSet.getQuestionByID(i);
				temp.clearWaittingFlag();
			}
		}
	}

	/**
	 * Position of the current question's id in the given path, or -1 when it is absent.
	 */
	private int findIndex(int[] s) {
		int ori = currentQuestion.getId();
		for (int i = 0; i < s.length; i++) {
			if (s[i] == ori) {
				return i;
			}
		}
		return -1;
	}

	public int getStateOfQuestions(int number, boolean isMatch) {
		if (isMatch == true) {
			return currentQuestionSet.getQuestionByID(number).getStateInLive();
		} else {
			return currentQuestionSet.getQuestionByID(number).getState();
		}
	}

	public boolean getWaittingFlagOfQuestions(int number) {
		return currentQuestionSet.getQuestionByID(number).isWaittingFlag();
	}

	/**
	 * Only shows the question; levelLayer is left as it is, so callers set it separately with
	 * setLevel.
	 */
	public void setCurrentQuestion(HanziQuestion currentQuestion) {
		this.currentQuestion = currentQuestion;
		this.currentQuestion.show(HanziHeroActivity.isMatch());
	}

	public HanziQuestion getCurrentQuestion() {
		return currentQuestion;
	}

	/**
	 * currentQuestion and isShowing are kept; the question set must already be assigned.
	 */
	public void reset() {
		levelLayer = 0;
		score = 0;
		currentDirection = DIR_TO_DOWN;
		this.currentQuestionSet.reset();
	}

	public void setLevel(int s) {
		levelLayer = s;
	}

	public int getLevel() {
		return levelLayer;
	}

	public boolean isShown() {
		return isShowing;
	}

	public void show() {
		isShowing = true;
	}

	public void quit() {
		isShowing = false;
		reset();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDirection() {
		return currentDirection;
	}

	public void setDirection(int dir) {
		currentDirection = dir;
	}

	public int getScore() {
		return score;
	}

	public void addScore(int score) {
		this.score += score;
	}

}
