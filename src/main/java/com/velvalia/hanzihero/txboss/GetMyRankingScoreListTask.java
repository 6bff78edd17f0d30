/*
 * Fetches a ranking list for the current user from the ranking server. Unlike the high-score list
 * task, it sends no starting rank, only stepUp, stepDown and the same three ranking rules, through
 * JSONGetMyRankingScoreListRequest. doInBackground posts that body, parses the reply and keeps the
 * list for getRankingList.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.velvalia.widget.RankingItem;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.ArrayList;
import java.util.List;

public class GetMyRankingScoreListTask extends AlriLioSDKTask {
	public static final String TAG = GetMyRankingScoreListTask.class
			.getSimpleName();
	private int stepUp;
	private int stepDown;
	/**
	 * Pairs of field name and order, sent in insertion order: score descending, successRate
	 * descending, uploadTime ascending. fastjson emits them as
	 * [["score",-1],["successRate",-1],["uploadTime",1]].
	 */
	private List<List> rankingAccording;
	private static final int DESCENDING_ORDER = -1;	// 降序
	private static final int ASCENDING_ORDER = 1;	// 升序

	private List<RankingItem> rankingList;

	public GetMyRankingScoreListTask(Context context, int stepUp, int stepDown) {
		super(context);
		this.stepUp = stepUp;
		this.stepDown = stepDown;

		// 确定游戏的排名规则
		rankingAccording = new ArrayList<List>();

		// 分值
		List keyrule1 = new ArrayList();
		keyrule1.add("score");
		keyrule1.add(DESCENDING_ORDER);
		rankingAccording.add(keyrule1);

		// 闯关率
		List keyrule2 = new ArrayList();
		keyrule2.add("successRate");
		keyrule2.add(DESCENDING_ORDER);
		rankingAccording.add(keyrule2);

		// 时间(升序，即谁先达到该分值，排名靠前)
		List keyrule3 = new ArrayList();
		keyrule3.add("uploadTime");
		keyrule3.add(ASCENDING_ORDER);
		rankingAccording.add(keyrule3);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSucceed = false;
		// The rules are serialized into the body here, so changing them afterwards has no effect
		// on this request.
		String postBody = JSONGetMyRankingScoreListRequest.toJSON(context,
				stepUp, stepDown, rankingAccording);
		String url = "http://ranking.example:15000";
		String response = Util.post(url, postBody, TxBossAccount.getHeaders());
		Log.i(TAG, url);
		Log.i(TAG, response + "");

		JSONGetMyRankingScoreListResponse jsonResponse = JSON.parseObject(
				response, JSONGetMyRankingScoreListResponse.class);
		if (jsonResponse != null) {
			JSONGetMyRankingScoreListResponse.Data data = jsonResponse.getData();
			JSONResponseBase.Error error = jsonResponse.getError();
			if (data != null) {
				if (data.getCode() == 0) {
					isSucceed = true;
					// Assigned only when code is 0; the list stays null after a failure, a reply
					// without data, or a reply that parses to null.
					rankingList = data.getRankingList();
				}
				Log.i(TAG, data.getMessage() + "");
			} else {
				Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
			}
		}
		return isSucceed;
	}

	/**
	 * 获取排名列表
	 * 
	 * @return
	 */
	public List<RankingItem> getRankingList() {
		return rankingList;
	}
}
