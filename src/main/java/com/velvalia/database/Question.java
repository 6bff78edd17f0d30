package com.velvalia.database;

/**
 * question stem struct content
 */
public class Question {
	public int id;
	public int phaseNumber;
	public int stageNumber;
	public String info;
	public String anwser;
	public int state;
	public int stateInLive;
	
	/**
	 * PersonNumber is stored as stageNumber; phaseNumber, state and stateInLive stay 0 unless
	 * assigned afterwards.
	 */
	public Question(int id, int PersonNumber, String info, String anwser) {
		this.id = id;
		this.stageNumber = PersonNumber;
		this.info = info;
		this.anwser = anwser;
	}
	
	public Question(int id, int phaseNumber, int PersonNumber, String info, String anwser) {
		this.id = id;
		this.phaseNumber = phaseNumber;
		this.stageNumber = PersonNumber;
		this.info = info;
		this.anwser = anwser;
	}
	
	public Question() {
	}
}
