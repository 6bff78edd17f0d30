package com.velvalia.hanzihero.txboss;

import com.velvalia.widget.RankingItem;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.List;

public class JSONGetMyRankingScoreListResponse extends JSONResponseBase {
	private Data data;

	public class Data {
		private int code;
		private String message;
		private List<RankingItem> rankingList;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public List<RankingItem> getRankingList() {
			return rankingList;
		}

		public void setRankingList(List<RankingItem> rankingList) {
			this.rankingList = rankingList;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
