package com.velvalia.match;

import java.util.ArrayList;
import java.util.List;

public class MatchTimeMgr {
	
	private static MatchTimeMgr inctance = null;
	public static MatchTimeMgr instance() {
		if(inctance == null) {
			inctance = new MatchTimeMgr();
		}
		return inctance;
	}
	
	private MatchTimeMgr() {
		
	}
	
	private List<HanziHeroMatch> matchTimeSpotList = new ArrayList<HanziHeroMatch>();
	
}
