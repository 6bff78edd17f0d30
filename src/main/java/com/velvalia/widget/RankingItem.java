/*
 * Holds one leaderboard entry as plain fields with getters and setters; RankListAdapter reads the
 * rank, name, score and success rate to fill a row.
 */
package com.velvalia.widget;

public class RankingItem {

	/**
	 * Rows whose ranking equals the adapter's myRanking are shown in red; values above 99999
	 * display as not ranked.
	 */
	private int ranking;// 排行
	private String gameUserName;// 名称
	private int score;// 成绩
	private int successRate;// 正确率
	private String uploadTime;// 上传时间
	private boolean self;//判断是否自己，true为自己
	
	public RankingItem() {
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public String getGameUserName() {
		return gameUserName;
	}

	public void setGameUserName(String gameUserName) {
		this.gameUserName = gameUserName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(int successRate) {
		this.successRate = successRate;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}
}
