/*
 * Constants for three paid actions. Index 0 adds time, 1 gives an answer and 2 unlocks a mode.
 * Each index selects the prompt text and the billing code at the same position in the two arrays,
 * so those arrays must keep this order.
 */
package com.velvalia.hanzihero;

public class ChargePoints {
    /** 加时计费点 */
    static final public int CHARGE_POINTS_ADD_TIME = 0;
    /** 给出答案计费点 */
    static final public int CHARGE_POINTS_GET_ONE_ANSWER = 1;
    /** 解锁积分计费点 */
    static final public int CHARGE_POINTS_UNLOCK_SCORE_MODE = 2;
    
    // 加时时间长度 (秒)
    static final public int ADD_TIME_VALUE = 90;
    
    // 计费点文案
    static final public String[] CHARGING_POINTS_TEXT = {
        "是否花费1元延长" + ADD_TIME_VALUE + "秒时间？", 
        "是否花费1元填充一个正确答案？", 
        "您只需付费8元，就可开启过关模式，获得100道关卡！",
    };
    
    /* 
     * 第三方计费索引值（请按照顺序填写）
     * 索引0：加时
     * 索引1：提示
     * 索引2：解锁游戏
     */
    static final public String[] CHARGING_POINTS_BILLING_INDEX = {
        "002", "003", "004",
    };
}
