/*
 * Holds a single shared manager, created on first request, with a private list of HanziHeroMatch
 * entries.
 */
package com.velvalia.match;

import java.util.ArrayList;
import java.util.List;

public class MatchTimeMgr {
	
	private static MatchTimeMgr instance = null;
	public static MatchTimeMgr instance() {
		if(instance == null) {
			instance = new MatchTimeMgr();
		}
		return instance;
	}
	
	/**
	 * The private constructor makes instance() the only way to obtain a manager.
	 */
	private MatchTimeMgr() {
		
	}
	
	private List<HanziHeroMatch> matchTimeSpotList = new ArrayList<HanziHeroMatch>();
	
}
