/*
 * Holds one timeline record as public fields, all set once by the constructor. putFromTimeLineXML
 * passes the phase first, then the person number as stage.
 */
package com.velvalia.database;

/**
 * the player sign-in location data struct content
 */
public class Person {
	public int stageNumber;
	public int phaseNumber;
	public String timeShow;
	public String timeQuit;
	
	public String phaseStartTime;
	public String phaseEndTime;
	
	public Person(int phaseNumber, int stageNumber, String timeShow, String timeQuit, String phaseStartTime, String phaseEndTime) {
		this.phaseNumber = phaseNumber;
		this.stageNumber = stageNumber;
		this.timeShow = timeShow;
		this.timeQuit = timeQuit;
		this.phaseStartTime = phaseStartTime;
		this.phaseEndTime = phaseEndTime;
	}
}
