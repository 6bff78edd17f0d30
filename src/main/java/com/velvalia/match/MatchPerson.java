/*
 * Holds one match participant's countdown quit time, shown time and display rank as public fields.
 */
package com.velvalia.match;

public class MatchPerson {
	
	/**
	 * 表示这个匹配人员放弃答题的时间(倒计时的时间)
	 */
	public TXTime quitTime;
	/**
	 * 表示这个匹配人员显示的时间
	 */
	public TXTime showTime;
	/**
	 * 表示这个人员的排名(用于显示界面)
	 */
	public int number;
	
}
