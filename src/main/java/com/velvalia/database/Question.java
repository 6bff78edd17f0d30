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
	 * personNumber is stored as stageNumber; phaseNumber, state and stateInLive stay 0 unless
	 * assigned afterwards.
	 */
	public Question(int id, int personNumber, String info, String anwser) {
		this.id = id;
		this.stageNumber = personNumber;
		this.info = info;
		this.anwser = anwser;
	}
	
	public Question(int id, int phaseNumber, int personNumber, String info, String anwser) {
		this.id = id;
		this.phaseNumber = phaseNumber;
		this.stageNumber = personNumber;
		this.info = info;
		this.anwser = anwser;
	}
	
	public Question() {
	}
}
