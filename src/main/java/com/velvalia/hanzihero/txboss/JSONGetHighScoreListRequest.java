/*
 * Builds the JSON body for the high-score list query. toJSON fills the common header fields, puts
 * startRanking, stepUp, stepDown and the ranking rules into Params, and serializes the request
 * with fastjson. Params is a bean of getters and setters, so each value appears under params with
 * its field name.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONGetHighScoreListRequest extends JSONRequestBase {
	private Params params;

	public JSONGetHighScoreListRequest() {
		params = new Params();
	}

	public Params getParams() {
		return params;
	}

	public void setParams(Params params) {
		this.params = params;
	}

	public class Params extends BaseParams {
		private int startRanking;
		private int stepUp;
		private int stepDown;
		/**
		 * Raw nested list of [field name, order] pairs, which fastjson writes as an array of
		 * arrays, for example [["score",-1],["uploadTime",1]] for a two-rule list.
		 */
		private List<List> rankingAccording;

		public int getStartRanking() {
			return startRanking;
		}

		public void setStartRanking(int startRanking) {
			this.startRanking = startRanking;
		}

		public int getStepUp() {
			return stepUp;
		}

		public void setStepUp(int stepUp) {
			this.stepUp = stepUp;
		}

		public int getStepDown() {
			return stepDown;
		}

		public void setStepDown(int stepDown) {
			this.stepDown = stepDown;
		}

		public List<List> getRankingAccording() {
			return rankingAccording;
		}

		public void setRankingAccording(List<List> rankingAccording) {
			this.rankingAccording = rankingAccording;
		}
	}

	public static String toJSON(Context context, int startRanking, int stepUp,
			int stepDown, List<List> rankingAccording) {
		PreferenceHelper prefHelper = PreferenceHelper.getInstance(context);

		JSONGetHighScoreListRequest jsonRequest = new JSONGetHighScoreListRequest();
		jsonRequest.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
		jsonRequest.cmdid = TxBossProtocolConst.GET_HIGH_SCORE_LIST_CMDID;
		jsonRequest.eid = UserInfo.getInstance().eId;
		jsonRequest.txid = UserInfo.getInstance().txId;
		jsonRequest.oamid = 0;
		jsonRequest.timestamp = System.currentTimeMillis();
		jsonRequest.token = prefHelper.getToken();
		jsonRequest.params.setStartRanking(startRanking);
		jsonRequest.params.setStepUp(stepUp);
		jsonRequest.params.setStepDown(stepDown);
		// Stores the caller's list by reference, but serialization follows at once, so later
		// changes to that list do not alter the returned string.
		jsonRequest.params.setRankingAccording(rankingAccording);
		return JSON.toJSONString(jsonRequest);
	}
}
