/*
 * Holds fixed values for the high-score protocol: the server address that UploadHighScoreTask
 * posts to, and the version string both request builders write into apiVersion. It also holds app
 * and channel ids and one command id per operation for the cmdid field. The logo and app-switch
 * commands use a separate address from the score commands.
 */
package com.velvalia.hanzihero.txboss;

/**
 * TxBoss协议常量
 */
public class TxBossProtocolConst {

    public static final String TXBOSS_URL = "http://highscore.open.alrilio.com:15000";
    public static final String TXBOSS_VERSION = "V2.0";
    public static final int APP_ID = 30; /*配置APPID*/
    public static final int CHANNEL_ID = 39; /*配置渠道ID*/
    public static final String LICENSE_VERIFY = "YOUR_LICENSE_VERIFY"; /*配置LICENSE验证*/

    /**
     * 获取logo图标URL
     */
    public static final String GET_LOGO_URL_URL = "http://utils.open.alrilio.com:16000";
    public static final int GET_LOGO_URL_CMDID = 8001;

    /**
     * 获取应用开关状态(可选)
     */
    public static final String GET_APP_SWITCH_STATE_URL = "http://utils.open.alrilio.com:16000";
    public static final int GET_APP_SWITCH_STATE_CMDID = 8003;

    /**
     * 检查服务器状态(可选)
     */
    public static final int CHECK_HIGH_SCORE_SERVER_STATE_CMDID = 7001;

    /**
     * 上传用户考试成绩(可选)
     */
    public static final int UPLOAD_HIGH_SCORE_CMDID = 7002;

    /**
     * 获取我的成绩列表(可选)
     */
    public static final int GET_HIGH_SCORE_LIST_CMDID = 7003;

    /**
     * 删除成绩(可选)
     */
    public static final int DELETE_MY_SCORE_CMDID = 7007;
}
