/*
 * Holds one chapter's per-stage results in two separate lists, one for passed (practice) mode and
 * one for live-match mode. The add methods fill the lists, and clear empties both together. The
 * two total-score fields are cached sums that change only when computePassedTotalScore or
 * computeLiveTotalScore runs, so a caller must add stages, then compute, then read a total. Adding
 * or clearing stages leaves the totals unchanged until the next compute call.
 */
package com.velvalia.hanzihero;

import java.util.ArrayList;
import java.util.List;

public class Phase {
	private List<StageAndScore> stageAndScoreList = new ArrayList<StageAndScore>();						// 可供玩家练习的关卡
	private List<StageAndScore> stageAndScoreLiveMatchList = new ArrayList<StageAndScore>();			// 可供玩家竞赛的关卡
	public int id;																					// 章节编号
	public int totalScoreInLiveMatchMode;																// 竞赛模式的总分值
	public int totalScoreInPassedMode;																// 闯关模式的总分值

	/**添加闯关模式下关卡的分值
	 * @param ssi 
	 */
	public void addStageAndScoreInPassedMode(StageAndScore ssi) {
		stageAndScoreList.add(ssi);
	}

	/**添加竞赛模式下该章节的分值
	 * @param ssiLm
	 */
	public void addStageAndScoreInLiveMode(StageAndScore ssiLm) {
		stageAndScoreLiveMatchList.add(ssiLm);
	}

	public void clear() {
		stageAndScoreList.clear();
		stageAndScoreLiveMatchList.clear();
	}
	/**获取该章对应闯关模式的关卡数量
	 * @return
	 */
	public int getCountInPassedMode() {
		return stageAndScoreList.size();
	}
	/**获取该章对应竞赛模式的关卡数量
	 * @return
	 */
	public int getCountInLiveMode() {
		return stageAndScoreLiveMatchList.size();
	}

	/**根据索引获取闯关模式的该关对应的结果值
	 * @param stageIndex 关卡索引
	 * @return
	 */
	public StageAndScore getStageAndScoreInPassedMode(int stageIndex) {
		// Only an index at or past the end returns null; for example, index 1 on a one-item list
		// gives null, while a negative index goes on to List.get, which throws.
		if (stageIndex >= stageAndScoreList.size()) {
			return null;
		} else {
			return stageAndScoreList.get(stageIndex);
		}
	}

	/**根据索引获取竞赛模式的该关对应的结果值
	 * @param stageIndex
	 * @return
	 */
	public StageAndScore getStageAndScoreInLiveMode(int stageIndex) {
		if (stageIndex >= stageAndScoreLiveMatchList.size()) {
			return null;
		} else {
			return stageAndScoreLiveMatchList.get(stageIndex);
		}

	}

	/**获取闯关模式该章节所有关卡的结果值
	 * @return
	 */
	public List<StageAndScore> getStageListInPassedMode() {
		// Returns the internal list itself, so changes made through it alter this chapter's
		// stages.
		return stageAndScoreList;
	}

	/**获取竞赛模式该章节所有关卡的结果值
	 * @return
	 */
	public List<StageAndScore> getStageListInLiveMode() {
		return stageAndScoreLiveMatchList;
	}

	/**计算该章节闯关模式下得到的总分
	 * 
	 */
	public void computePassedTotalScore() {
		// Reset first so that repeated calls recompute rather than accumulate; stages scoring 600
		// and 400 give 1000 on every call, and an empty list gives 0.
		totalScoreInPassedMode = 0;
		for (StageAndScore stageAndScore : stageAndScoreList) {
			totalScoreInPassedMode += stageAndScore.stageScore;
		}

	}

	/**计算该章节竞赛模式下得到的总分
	 * 
	 */
	public void computeLiveTotalScore() {
		totalScoreInLiveMatchMode = 0;
		for (StageAndScore stageAndScore : stageAndScoreLiveMatchList) {
			totalScoreInLiveMatchMode += stageAndScore.stageScore;
		}

	}

	/**获取闯关模式总分
	 * @return
	 */
	public int getTotalScoreInPassedMode() {
		return totalScoreInPassedMode;
	}


	/**获取竞赛模式总分
	 * @return
	 */
	public int getTotalScoreInLiveMode() {
		return totalScoreInLiveMatchMode;
	}
}
