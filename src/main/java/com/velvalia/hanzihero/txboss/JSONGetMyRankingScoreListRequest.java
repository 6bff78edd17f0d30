/*
 * Builds the JSON body for the ranking list request. toJSON creates a fresh request and fills the
 * shared header fields from the UserInfo singleton, the stored token and the current time. It then
 * copies the three caller values into Params and serializes the whole object with fastjson. The
 * nested Params class carries this request's own fields alongside those inherited from BaseParams.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvalia.database.UserInfo;
import com.alrilio.txboss.account.db.PreferenceHelper;
import com.alrilio.txboss.json.JSONRequestBase;

import java.util.List;

public class JSONGetMyRankingScoreListRequest extends JSONRequestBase {

    private Params params = new Params();

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public static String toJSON(Context context, int stepUp, int stepDown, List<List> rankingAccording) {
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        JSONGetMyRankingScoreListRequest json = new JSONGetMyRankingScoreListRequest();

        json.apiVersion = TxBossProtocolConst.TXBOSS_VERSION;
        json.cmdid = TxBossProtocolConst.GET_HIGH_SCORE_LIST_CMDID;
        json.eid = UserInfo.getInstance().eId;
        json.txid = UserInfo.getInstance().txId;
        json.oamid = 0;
        // The timestamp is milliseconds since the epoch, read when the body is built, so each call
        // yields a new value.
        json.timestamp = System.currentTimeMillis();
        json.token = pref.getToken();

        json.params.stepUp = stepUp;
        json.params.stepDown = stepDown;
        json.params.rankingAccording = rankingAccording;

        return JSON.toJSONString(json);
    }

    /**
     * fastjson serializes through the public getters, so any field added here without a getter
     * would not appear in the output.
     */
    public class Params extends BaseParams {
        private int stepUp;
        private int stepDown;
        private List<List> rankingAccording;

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
}
