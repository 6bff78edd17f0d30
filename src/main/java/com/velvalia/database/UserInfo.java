/*
 * Holds one shared set of user fields (name, ids, progress, submit and wrong counts) through a
 * lazily created singleton, and turns the counts into a correct-answer percentage string.
 */
package com.velvalia.database;

import com.velvalia.Utils.Tools;

public class UserInfo {
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_E_ID = "KEY_EP_ID";
    public static final String KEY_TX_ID = "KEY_TX_ID";
    public static final String KEY_USER_PROGRESS = "KEY_USER_PROGRESS";
    public static final String KEY_USER_SUBMIT_COUNT = "KEY_USER_SUBMIT_COUNT";
    public static final String KEY_USER_WRONG_COUNT = "KEY_USER_WRONG_COUNT";
    
    /**
     * 0x7FFFFFFF is Integer.MAX_VALUE, with every non-sign bit set; NONE_STAGE_THRU has every bit
     * clear.
     */
    public static final int ALL_STAGES_THRU = 0x7FFFFFFF;
    public static final int NONE_STAGE_THRU = 0x0;
    
    public String userName;
    public int eId;
    public int txId;
    public int userProgress;
    public int userSubmitCount;
    public int userWrongCount;
    
    private static UserInfo instance;
    
    private UserInfo() {
        
    }
    
    /**
     * The first call creates the instance, and every later call returns the same object, so all
     * callers share its public fields.
     */
    public static UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        
        return instance;
    }
    
    public String calculateCorrectRatio() {
        String ratio;
        
        // Without this guard 0 submissions would give 0/0, which in float arithmetic is NaN.
        if (userSubmitCount == 0) {
            ratio = "0%";
        } else {
            // Correct answers over all submissions; for example 10 submitted with 3 wrong gives 7
            // / 10 = 0.7f before formatting.
            float f = (userSubmitCount - userWrongCount) * 1.0f / userSubmitCount;
            ratio = Tools.floatToPercentage(f);
        }
        
        return ratio;
    }
}
