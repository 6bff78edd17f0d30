/*
 * Builds the JSON body for a score upload. toJSON fills the common header fields from the UserInfo
 * singleton, the token from PreferenceHelper and the current time, and sets the upload command id.
 * It then stores the score, user name, success rate and the two strategy lists in Params and
 * serializes the request with fastjson. UploadHighScoreTask calls it with its fixed strategy
 * lists.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONUploadHighScoreRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * The lists are assigned as given; a null list leaves that field null, and fastjson omits null
     * fields by default.
     */
    public static String toJSON(Context context, int score, String gameUserName, int successRate,
                                List<List> extCompareStrategy, List<String> replaceStrategy) {
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        JSONUploadHighScoreRequest json = new JSONUploadHighScoreRequest();

        json.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
        json.cmdid = TxBossProtocolConst.UPLOAD_HIGH_SCORE_CMDID;
        json.eid = UserInfo.getInstance().eId;
        json.txid = UserInfo.getInstance().txId;
        // This builder always sends oamid as 0.
        json.oamid = 0;
        json.timestamp = System.currentTimeMillis();
        json.token = pref.getToken();

        json.params.score = score;
        json.params.gameUserName = gameUserName;
        json.params.successRate = successRate;
        json.params.setExtCompareStrategy(extCompareStrategy);
        json.params.setReplaceStrategy(replaceStrategy);

        return JSON.toJSONString(json);
    }

    /**
     * Params is a non-static inner class, so each Params belongs to an enclosing request. fastjson
     * writes each field through its public getter, which nests extCompareStrategy as an array of
     * arrays.
     */
    public class Params extends BaseParams {
        private int score;
        private String gameUserName;
        private int successRate;
        /**
         * Each inner list pairs a field name with a comparison constant, as in the ["successRate",
         * -1] that UploadHighScoreTask builds.
         */
        private List<List> extCompareStrategy;
        private List<String> replaceStrategy;

        public int getScore() {
            return score;
        }
        public void setScore(int score) {
            this.score = score;
        }
        public String getGameUserName() {
			return gameUserName;
		}
		public void setGameUserName(String gameUserName) {
			this.gameUserName = gameUserName;
		}
		public int getSuccessRate() {
            return successRate;
        }
        public void setSuccessRate(int successRate) {
            this.successRate = successRate;
        }
        public List<List> getExtCompareStrategy() {
            return extCompareStrategy;
        }
        public void setExtCompareStrategy(List<List> extCompareStrategy) {
            this.extCompareStrategy = extCompareStrategy;
        }
        public List<String> getReplaceStrategy() {
            return replaceStrategy;
        }
        public void setReplaceStrategy(List<String> replaceStrategy) {
            this.replaceStrategy = replaceStrategy;
        }
    }
}
