/*
 * Uploads one score in the background. The constructor fixes the score, name and success rate and
 * builds the two strategy lists. doInBackground turns these into a request body, posts it with the
 * SDK headers and parses the reply; the Boolean it returns reaches the listener through the base
 * class. Success means the reply parsed and its data code was 0.
 */
package com.velvalia.hanzihero.txboss;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.util.Util;
import com.alrilio.txboss.json.JSONResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传分数
 */
public class UploadHighScoreTask extends AlriLioSDKTask {

    public static final String TAG = UploadHighScoreTask.class.getSimpleName();

    /**
     * These constants are stored as the second element of a compare-strategy pair; the constructor
     * uses COMPARE_STRATEGY_LARGER.
     */
    public static final int COMPARE_STRATEGY_LARGER = -1;
    public static final int COMPARE_STRATEGY_SMALLER = 1;

    private int score;

    private String gameUserName;
    private int successRate;

    private List<List> extCompareStrategy;
    private List<String> replaceStrategy;

    public UploadHighScoreTask(Context context, String gameUserName, int score, int successRate) {
        super(context);

        this.score = score;
        this.gameUserName = gameUserName;
        this.successRate = successRate;

        // Builds extCompareStrategy as [["successRate", -1]] and replaceStrategy as
        // ["gameUserName"], identically for every instance.
        extCompareStrategy = new ArrayList<List>();
        ArrayList list = new ArrayList();
        list.add("successRate");
        list.add(COMPARE_STRATEGY_LARGER);
        extCompareStrategy.add(list);

        replaceStrategy = new ArrayList<String>();
        replaceStrategy.add("gameUserName");
    }

    /**
     * The varargs params are never read; all input comes from the fields set in the constructor.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // JSON
        String json = JSONUploadHighScoreRequest.toJSON(context, score, gameUserName, successRate, extCompareStrategy, replaceStrategy);

        // POST
        String resp = Util.post(TxBossProtocolConst.TXBOSS_URL, json, TxBossAccount.getHeaders());

        Log.i(TAG, TxBossProtocolConst.TXBOSS_URL);
        Log.i(TAG, "" + resp);

        // 解析回应结果
        boolean isSucceed = false;
        // If parsing yields null, the task returns false without logging. A data code other than 0
        // is logged and also returns false.
        JSONUploadHighScoreResponse response = JSON.parseObject(resp, JSONUploadHighScoreResponse.class);
        if (response != null) {
            JSONUploadHighScoreResponse.Data data = response.getData();
            JSONResponseBase.Error error = response.getError();
            if (data != null) {
                int code = data.getCode();
                if (code == 0) {
                    isSucceed = true;
                }

                Log.i(TAG, "" + data.getMessage());
            } else {
                // error
                Log.e(TAG, "(" + error.getCode() + ")" + error.getMessage());
            }
        }

        return isSucceed;
    }
}
