/*
 * Models one stage of the written-characters mode. It holds a question whose quoted example
 * character is cut out, a '#'-separated list of accepted answers, and the answers written in the
 * current play. The number of written answers drives stars, points and pass state, both for the
 * current run and for the stored best count. checkAnswer grows the written list and reset clears
 * it. saveWrittenCharactersCountRecordIfNecessary pushes a new best count to the row named by _id,
 * so set_id must be called before saving.
 */
package com.velvalia.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class StageNode {
	public static final int STAGE_STATE_LOCKED = 0;
	public static final int STAGE_STATE_PASSED = 1;
	
	/**
	 * Passing and one star share the threshold of 4, so with fewer than 4 written characters the
	 * stage is neither passed nor rated.
	 */
	public static final int CRITERIA_FOR_PASS = 4;
	public static final int CRITERIA_FOR_ONE_STAR = 4;
	public static final int CRITERIA_FOR_TWO_STAR = 8;
	public static final int CRITERIA_FOR_THREE_STAR = 12;
	
	public static final int BONUS_POINTS_FOR_TWO_STARS = 50;
	public static final int BONUS_POINTS_FOR_THREE_STARS = 150;
	public static final int POINTS_FOR_ONE_CHAR = 50;
	
	private static final String ANSWER_SEPARATOR = "#";
	
	private String question;
	private String[] answers;
	private String exampleChar;
	private String answerString;
	private boolean isCurrentProgress;
	
	private int stageSetNumber;
	private int writtenCharactersCountRecord;
	private ArrayList<String> writtenCharacters = new ArrayList<String>();
	
	//used to store the database _id
	private int _id;
	
	public int get_id() {
		return _id;
	}
	public void set_id(int id) {
		this._id = id;
	}
	public int getStageSetNumber() {
		return stageSetNumber;
	}
	public void setStageSetNumber(int stageNumber) {
		this.stageSetNumber = stageNumber;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
		// The example character is the text between the first and last double quote. With fewer
		// than two quotes the end index falls before the start and substring throws.
		this.exampleChar = question.substring(question.indexOf("\"") + 1, 
				question.lastIndexOf("\""));
	}
	public String getAnswer() {
		return this.answerString;
	}
	public void setAnswer(String answer) {
		this.answerString = answer;
		// split drops trailing empty strings, so "a#b#" gives [a, b], but a leading "#" leaves an
		// empty first entry.
		this.answers = answer.split(ANSWER_SEPARATOR);
	}
	public String[] getAnswers() {
		return this.answers;
	}
	
	public String getExampleChar() {
		return exampleChar;
	}
	public ArrayList<String> getWrittenCharacters() {
		return writtenCharacters;
	}
	public int getWrittenCharactersCountRecord() {
		return writtenCharactersCountRecord;
	}
	public void setWrittenCharactersCountRecord(int writtenCharactersCountRecord) {
		this.writtenCharactersCountRecord = writtenCharactersCountRecord;
	}
	public boolean isCurrentProgress() {
		return isCurrentProgress;
	}
	public void setCurrentProgress(boolean isCurrentProgress) {
		this.isCurrentProgress = isCurrentProgress;
	}
	
	public int getCurRating() {
		return convertWrittenCharactersCountToStarCount(writtenCharactersCount());
	}
	
	public int getRecordRating() {
		return convertWrittenCharactersCountToStarCount(writtenCharactersCountRecord);
	}
	
	public int getPoints() {
		return convertWrittenCharactersCountToPoints(writtenCharactersCount());
	}
	
	public int getRecordPoints() {
		return convertWrittenCharactersCountToPoints(writtenCharactersCountRecord);
	}
	
	public int getState() {
		// Pass state depends only on the saved best count, not on the current run.
		return writtenCharactersCountRecord >= CRITERIA_FOR_PASS ? STAGE_STATE_PASSED : STAGE_STATE_LOCKED;
	}
	
	private int writtenCharactersCount() {
		return this.writtenCharacters.size();
	}
	
	public static int convertWrittenCharactersCountToPoints(int writtenCharactersCount) {
		// For example, 8 characters give 8*50+50 = 450 and 12 give 12*50+50+150 = 800, since both
		// bonuses apply from 12 on.
		int points = writtenCharactersCount * POINTS_FOR_ONE_CHAR;
		if (writtenCharactersCount >= CRITERIA_FOR_TWO_STAR) {
			points += BONUS_POINTS_FOR_TWO_STARS;
		}
		if (writtenCharactersCount >= CRITERIA_FOR_THREE_STAR) {
			points += BONUS_POINTS_FOR_THREE_STARS;
		}
		
		return points;
	}
	
	public static int convertWrittenCharactersCountToStarCount(int writtenCharactersCount) {
		// With thresholds of 4, 8 and 12, a count of 3 gives 0 stars, 7 gives 1, 8 gives 2 and 15
		// gives 3.
		return writtenCharactersCount < CRITERIA_FOR_ONE_STAR ? 0 : 
			writtenCharactersCount < CRITERIA_FOR_TWO_STAR ? 1 :
				writtenCharactersCount < CRITERIA_FOR_THREE_STAR ? 2 : 3;
	}
	
	public AnswerResult checkAnswer(String answer) {
		// The example character itself counts as repeated rather than wrong, so it earns nothing.
		if(exampleChar.equals(answer))
			return AnswerResult.REPEATED;
		if(writtenCharacters.contains(answer))
				return AnswerResult.REPEATED;
		boolean isCorrectAnswer = false;
		// Only a correct new answer is recorded; a wrong one leaves the written list unchanged.
		for(String answerChar : this.answers) {
			if(answerChar.equals(answer)) {
				isCorrectAnswer = true;
				this.writtenCharacters.add(answer);
				break;
			}
		}
		return isCorrectAnswer ? AnswerResult.CORRECT : AnswerResult.WRONG;
	}
	
	public String getOneAnswer() {
		// Copies the answers into a new list, so removing those already written leaves the stage's
		// own array as it was. At least one unwritten answer must remain, since nextInt(0) throws.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(answers));
		list.removeAll(this.writtenCharacters);
		int size = list.size();
		Random random = new Random();
		int rand = random.nextInt(size);
		return list.get(rand);
	}
	
	public enum AnswerResult {CORRECT, WRONG, REPEATED};
	
	/**
	 * Clears only the current run; the best count stays.
	 */
	public void reset() {
		this.writtenCharacters.clear();
	}
	
	public void saveWrittenCharactersCountRecordIfNecessary() {
		int writtenCharactersCount = writtenCharactersCount();
		// Only a strictly higher count is saved, so replaying to an equal or lower count makes no
		// database write.
		if(writtenCharactersCount > this.writtenCharactersCountRecord) {
			this.writtenCharactersCountRecord = writtenCharactersCount;
			this.submitToWrittenCharactersCountRecordDB();
		}
	}
	
	private void submitToWrittenCharactersCountRecordDB() {
		// Writes the best count to the row named by _id.
		DBManager.instance().updateWrittenCharactersCountRecord(writtenCharactersCountRecord, _id);
	}

}
