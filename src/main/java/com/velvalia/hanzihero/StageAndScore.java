package com.velvalia.hanzihero;

public class StageAndScore {
	public int stageNumber;	// 关卡
	public int stageScore;	// 关卡获得的分数
	public boolean isMatch;	// 关卡是否为竞赛模式

	/**构造方法
	 * @param stageNum 关卡
	 * @param numOfStroke 该关卡答对的笔画数
	 * @param isPerfect	该关卡是否完美通关
	 */
	public StageAndScore(int stageNum, int numOfStroke, boolean isPerfect) {
		this.stageNumber = stageNum;
		this.stageScore = numOfStroke * 100 + (isPerfect ? 300 : 0);
	}
	
	/**构造方法
	 * @param stageNum 关卡号
	 * @param numOfStroke 答对的笔画数
	 * @param isPerfect 是否完美回答
	 * @param isMatch 是否为竞赛模式
	 */
	public StageAndScore(int stageNum, int numOfStroke, boolean isPerfect, boolean isMatch) {
		this.stageNumber = stageNum;
		this.stageScore = numOfStroke * 100 + (isPerfect ? 300 : 0);
		this.stageScore = (isMatch ? 2 : 1) * stageScore;
	}
}
