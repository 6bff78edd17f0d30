/*
 * Runs a Chinese-character game from one activity that swaps whole layouts instead of starting new
 * activities. pushView saves the visible layout on viewStack, and goBack or popView restores it,
 * with cleanup chosen by currentPlayMode and by which layout is showing. Slow setup runs on worker
 * threads that prepare their own Looper, fill the shared static phase lists and the database, and
 * report back through loadingHandler and viewChangingHandler, which run on the main thread and
 * show progress, error and retry dialogs. Strokes go to a handwriting recognizer, and commitAnwser
 * scores the chosen character; in the map mode a one-second TimerTask counts the stage time down
 * until an end dialog offers retry, return or next. Progress, stars, seen dialogs and live match
 * state persist in SharedPreferences and DBManager, and billing, sharing and ranking SDK callbacks
 * come back through the same handlers.
 */
package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.cmgame.billing.api.GameInterface;

import com.alrilio.txboss.TxBossAccount;
import com.alrilio.txboss.account.entity.BindUserInfo;
import com.alrilio.txboss.account.listener.InitListener;
import com.alrilio.txboss.error.TxError;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.baidu.mobstat.StatActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.velvalia.Utils.DownloadTask;
import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.FastClicksProtectionOnClickListener;
import com.velvalia.Utils.NetWorkStateMgr;
import com.velvalia.Utils.ScreenShot;
import com.velvalia.Utils.ScrollLayout;
import com.velvalia.Utils.TXAsyncTask;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.database.Question;
import com.velvalia.database.SAXHelper;
import com.velvalia.database.StageNode;
import com.velvalia.database.StageNodesSAXHandler;
import com.velvalia.database.UserInfo;
import com.velvalia.dialog.DialogsSAXHandler;
import com.velvalia.dialog.MapDialog;
import com.velvalia.dialog.MyDialog;
import com.velvalia.dialog.StageDialog;
import com.velvalia.hanzihero.txboss.AlriLioSDKTask;
import com.velvalia.hanzihero.txboss.CheckHighScoreServerStateTask;
import com.velvalia.hanzihero.txboss.DeleteMyScoreTask;
import com.velvalia.hanzihero.txboss.GetAppSwitchStateTask;
import com.velvalia.hanzihero.txboss.GetHighScoreListTask;
import com.velvalia.hanzihero.txboss.GetLogoUrlTask;
import com.velvalia.hanzihero.txboss.GetMyRankingScoreListTask;
import com.velvalia.hanzihero.txboss.Logo;
import com.velvalia.hanzihero.txboss.UploadHighScoreTask;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.hcicloud.HciCloudHWRController;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.net.ServerConnector;
import com.velvalia.othersdk.WechatMgr;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.selfupdate.SelfUpdateConfig;
import com.velvalia.selfupdate.UpdateCheck;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.GridViewAdapterPerson;
import com.velvalia.widget.GridViewAdapterPhase;
import com.velvalia.widget.GridViewAdapterStageInScoreMode;
import com.velvalia.widget.MainMenuButton;
import com.velvalia.widget.MapPageView;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageAndTextButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.PhaseButton;
import com.velvalia.widget.QuestionInfoView;
import com.velvalia.widget.RankListAdapter;
import com.velvalia.widget.RankingItem;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.SettingButton;
import com.velvalia.widget.SettingDownloadVoiceLibButton;
import com.velvalia.widget.ShareView;
import com.velvalia.widget.StageButtonInPlayView;
import com.velvalia.widget.StrokeMgr;
import com.velvalia.widget.StrokeView;
import com.velvalia.widget.TextSizeSelfAdaptButton;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that hosts the play screen for every game mode. It also receives Weibo authorization
 * and WeChat SDK callbacks through the interfaces it implements.
 *
 * Main activity. Screens are swapped with pushView/goBack, and the story dialogs step through
 * their lines on a timer.
 */
public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
    
    // 加载线程，可被强制取消
    private class LoadingThread extends Thread {
        /**
         * Written on the main thread by the progress dialog's cancel button and read by the worker
         * this object runs. When true, the worker's later checks skip its failure alert and its
         * MSG_INIT_DONE or MSG_LOADING_DONE, because by then the activity is already finishing.
         */
        boolean isForcedCanceled = false;
    }
    
    // 关卡倒计时：每次执行减少剩余时间（暂停时不减），并通知界面刷新；时间用完则停止计时
    private class StageTimeCountdownTask extends TimerTask {
        /**
         * Runs on the Timer's background thread once a second, so it never touches views; it only
         * lowers curStageRemainingTime and posts MSG_COUNT_DOWN_TIME for the main thread to
         * redraw. While isGamePaused is true the message is still posted but the value stays, so a
         * paused stage at 42 keeps showing 42.
         */
        @Override
        public void run() {
            // The tick that takes the value from 1 to 0 posts a message whose handler sees 0 and
            // ends the stage. The else branch covers any later tick, which finds the value no
            // longer positive and stops the timer from this thread.
            if (curStageRemainingTime > 0) {
                if (!isGamePaused) {
                    curStageRemainingTime--;
                }
                viewChangingHandler.sendEmptyMessage(MSG_COUNT_DOWN_TIME);
            } else {
                cancelStageTimer();
            }
        }
    }
    
    /**
     * Points at the most recently created instance, set in onCreate; goToTxBossRecommendView
     * starts the recommend activity through it.
     */
    public static HanziHeroActivity self;
    
    /**
     * Message codes for the three main-thread handlers below. A code only has to be unique inside
     * the handler that receives it, so MSG_QUESTION_RESULT and MSG_LOADING_LOCAL_QUESTIONS can
     * both be 0, and MSG_DISMISS_POPUP_WINDOW and MSG_LOADING_RESOURCES both 1, since each pair
     * goes to a different handler.
     */
    public final static int MSG_DISMISS_POPUP_WINDOW = 1;
    public final static int MSG_VIEW_ANIMATION_OUT = 2;
    public final static int MSG_VIEW_ANIMATION_IN = 3;
    public final static int MSG_SET_CONTENT_VIEW = 4;
    public final static int MSG_SET_CONTENT_VIEW_CALL_METHOD = 5;
    /**
     * Posted with arg1 holding a zero-based phase index; viewChangingHandler builds that phase's
     * person list and page dots and then sets the person select layout.
     */
    public final static int MSG_GO_TO_PERSON_LIST = 6;
    
    // 自动进入下一个选手的提示
    public final static int MSG_WAITING_NEXT_PERSON = 7;
    /**
     * arg1 carries the next stage id; the handler passes it to stageChangeSilence, which swaps the
     * question set under the play view without restarting it, and then unlocks touch.
     */
    public final static int MSG_CHANGE_NEXT_PERSON_QUESTION_ONLY = 8;    //只前进问题
    /**
     * arg1 carries the next stage id; the handler restarts the live stage for the current phase
     * with it, cancels the match's waiting view and closes the dialog the handler opened last.
     */
    public final static int MSG_CHANGE_NEXT_PERSON_ALL = 9;    //同时前进问题和选手
    
    /**
     * Failure codes of the three import steps. Each makes loadingHandler dismiss the progress
     * dialog and offer a retry that resumes from that step rather than from the start.
     */
    public final static int MSG_IMPORT_LOCAL_QUESTIONS_FAILED = 10;
    public final static int MSG_IMPORT_PASSED_QUESTIONS_FAILED = 11;
    public final static int MSG_IMPORT_TIME_LINE_FAILED = 12;
    /**
     * Makes viewChangingHandler open a DIALOG_TYPE_MATCH_DONE_PLAYER_FIRST dialog, whose button
     * and back key both call goBack.
     */
    public final static int MSG_LIVE_MATCH_OVER = 13;
    /**
     * viewChangingHandler opens the match-over dialog only when one of that type is not already in
     * front, and resets the saved person and phase ids to 0.
     */
    public final static int MSG_LIVE_MATCH_OVER_ALREADY = 14; // 直播已结束，不允许进入直播
    /**
     * Handled by requerying map mode points from the database and rewriting the main menu total;
     * workers post it so the text change happens on the main thread.
     */
    public final static int MSG_COMPUTE_TOTAL_SCORE = 15; // 进关或回答完一个问题后，重新计算总分及其他得分项目
    /**
     * Clears the stored popup in slot 1, the same slot MSG_START_LIVE fills and MSG_END_LIVE
     * clears.
     */
    public final static int MSG_CLEAR_STORED_WINDOWS = 16; // 清理上个或几个view，在退出直播等情况下
    public final static int MSG_DIR_DIALOG_CLOSE = 17;
    /**
     * Invalidates the play layout and whichever map view is visible; views not yet inflated are
     * skipped by null checks.
     */
    public final static int MSG_REFRESH_PLAY_VIEW = 18; // 刷新学习娱乐模式的关卡界面
    public final static int MSG_PLAYER_SLOWER = 19; //玩家回答太慢，判输
    /**
     * viewChangingHandler has no named case for this code; its literal case 20 matches the same
     * value, dismisses the open dialog and calls goBack.
     */
    public final static int MSG_PLAYER_STILL_IN_MATCH = 20; //玩家回答完最后一个问题，但比赛还未结束
    public final static int MSG_DIR_DIALOG_SHOW = 21;
    /**
     * Makes loadingHandler cancel the progress dialog and report that external storage is not
     * mounted; screenShot sends it when storage is missing or has too little free space.
     */
    public final static int MSG_SDCARD_UNMOUNTED = 22;    //SD卡已拔出
    /**
     * Posted each second by StageTimeCountdownTask; the handler redraws the seconds, starts the
     * blinking clock below 60 and ends the stage at 0.
     */
    public final static int MSG_COUNT_DOWN_TIME = 23;    //倒计时器
    /**
     * Posted by dialogTimerTask once a story line has been shown for DIALOG_STEP_MAX_TIME, so
     * lines advance without a tap.
     */
    public final static int MSG_PROCEED_DIALOG = 24;    //进行剧情对话
    /**
     * Posted by uploadHighScore when the upload returns, whether it succeeded or not; the handler
     * fetches the top of the remote ranking.
     */
    public final static int MSG_GET_HIGH_SCORE_LIST = 25;    //获取高分榜消息，在成绩对话框上点击高分榜时
    /**
     * Posted once the app switch task reports; the handler redraws the settings panel only if the
     * settings view exists.
     */
    public final static int MSG_GET_APP_SWITCH_STATE_FINISH = 26;    //判断是否需要打开"推荐"按钮
    
    /**
     * Makes loadingHandler start the server check; a positive result comes back later as
     * MSG_NEED_UPDATE_DATA.
     */
    public final static int MSG_CHECK_IS_NEED_UPDATE = 110001;    // 检查是否需要更新
    
    /**
     * Asks the player whether to reimport question data; confirming posts MSG_UPDATE_DATA to the
     * same handler.
     */
    public final static int MSG_NEED_UPDATE_DATA = 110000;
    public final static int MSG_NET_WORK_DOWN = 100000;
    public final static int MSG_NET_WORK_RECOVER = 100001;
    public final static int MSG_UPDATE_DATA = 110002;
    
    /**
     * Both are 0, but MSG_QUESTION_RESULT goes to questionResultHandler with arg1 1 for a correct
     * answer, while MSG_LOADING_LOCAL_QUESTIONS goes to loadingHandler to show a non-cancelable
     * progress dialog.
     */
    public final static int MSG_QUESTION_RESULT=0;    //消息_问题结果
    public final static int MSG_LOADING_LOCAL_QUESTIONS=0;    //消息_加载本地问题
    /**
     * Shows the progress dialog with a cancel button that flags currentLoadingThread and finishes
     * the activity; MSG_LOADING_RESOURCES shows a similar dialog without that button.
     */
    public final static int MSG_LOADING_RESOURCES_WITH_CANCEL = -1; // 加载本地所有资源，带取消功能
    public final static int MSG_LOADING_RESOURCES = 1; // 加载本地所有资源，不带取消功能
    /**
     * Handled by both loadingHandler and viewChangingHandler; each dismisses its own open dialogs,
     * and the view handler also closes the last alert it showed.
     */
    public final static int MSG_LOADING_DONE = 9999;    //消息_装载完毕
    public final static int MSG_INIT_DONE = 9998;    //消息_初始化完毕
    /**
     * Makes viewChangingHandler show the missing resource alert, whose button finishes the
     * activity.
     */
    public final static int MSG_HCI_CLOUD_HWR_MISSING_DIC = 99999;
    
    /**
     * MSG_START_LIVE shows the match button's live tips and a stored popup in slot 1; MSG_END_LIVE
     * hides both again.
     */
    public final static int MSG_START_LIVE = 99; // 开始直播
    public final static int MSG_END_LIVE = 100; // 直播结束
    
    /**
     * MSG_SCREEN_SHOT_BEGIN shows a progress dialog; MSG_SCREEN_SHOT_DONE dismisses it, opens the
     * mail chooser and allows the next screenshot.
     */
    public final static int MSG_SCREEN_SHOT_DONE = 20000; //截完屏幕图
    public final static int MSG_SCREEN_SHOT_BEGIN = 20001; //开始截图
    
    /**
     * Sent when initQuestionPassedPhaseList returns false because the match time has not been
     * initialized; loadingHandler then reports a sync failure.
     */
    public final static int MSG_TIME_INIT_FAILED = 300; //时光初始化失败
    
    /********************* 错误码 *************************/
    public static final int MSG_HCI_CLOUD_INIT_FAILED = 40000; // HCI Cloud的初始化错误码
    
    /*********************分享不支持**************************/
    public final static int MSG_NOT_SUPPORT_WX=401;//微信不支持分享功能
    /**
     * Sent by the share listeners when the WeChat client lacks moments support; the alert's button
     * clears the pause and sharing flags.
     */
    public final static int MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE=402;//微信朋友圈不支持分享功能
    public final static int MSG_NOT_SUPPORT_WEIBO=403;//微博不支持分享功能
    /*********************微信分享**************************/
    public final static int MSG_WECHAT_SHARE_ERROR=50000;//微信分享失败
    /**
     * The WeChat share threads report failure with MSG_WECHAT_SHARE_ERROR, while onResp sends the
     * moments error code for any response other than success.
     */
    public final static int MSG_WECHAT_FRIEND_CIRCLE_SHARE_ERROR=50004;//微信朋友圈分享失败
    public final static int MSG_WEIBO_SHARE_ERROR=50001;//微博分享失败
    public final static int MSG_WECHAT_FRIEND_CIRCLE_SHARE_SUCCEED=50003;//微信朋友圈分享成功
    public final static int MSG_WEIBO_SHARE_SUCCEED=50002;//微博分享成功
    
    /******************* 推荐列表 *********************/
    public final static int MSG_RECOMMEND_NULL=30000; //推荐列表为空
    public final static int MSG_RECOMMEND_CONFIRM=30001; //推荐列表
    
    /**
     * MSG_SHARING shows sharing progress and pauses the game; MSG_CLOSE_SHARE_BOARD only closes
     * the panel, which also unpauses.
     */
    public final static int MSG_SHARING = 499; // 分享中
    public final static int MSG_CLOSE_SHARE_BOARD = 400; // 关闭分享面板
    /**
     * Closes the panel, which clears the pause, then starts the share and sets the pause again.
     */
    public final static int MSG_CLOSE_SHARE_BOARD_AND_DO_SHARE = 498; // 关闭分享面板并进行截图分享
    /**
     * Opens a DIALOG_TYPE_MATCH_WAITTING_NEXT_PERSON dialog through viewChangingHandler.
     */
    public final static int MSG_WAITTING_VIEW_BRING_TO_FRONT = 200; // 等待界面置于前台
    /********************* end *************************/

    public final static String LOGO_PATH_NULL = "LOGO_PATH_NULL"; // 默认的空LOGO
    /**
     * Prefix of the preference key for a logo slot; slot n, counted from 1, is stored under this
     * text plus n, so the single slot uses KEY_LOGO_PATH1.
     */
    public final static String KEY_LOGO_PATH = "KEY_LOGO_PATH";
    /**
     * Sizes logoPath, ivLogoSlot and ivLogoSlotInSettingView; onCreate and goToSettingView look up
     * index 0 by view id, so a larger count also needs more ids filled there.
     */
    public final static int LOGO_SLOT_COUNT = 1;
    /**
     * Read once in onCreate from the default display. A width of 240 switches the stroke scale and
     * adds 1 sp to question text, and score mode dialogs are sized from the width.
     */
    public static int screenWidth, screenHeight;
    /**
     * 数据版本
     */
    // 目前本地拥有的题目数据版本
    public static int dataVersionQuestions = 0;
    // 目前本地拥有的历史时间线数据版本
    public static int dataVersionTimeLine = 0;
    /**
     * True while the main menu is in front. Entering a mode, settings or the mail view sets it
     * false, and goBack sets it true again when only one view is left on the stack; a failed match
     * time init after an import retry also sets it true.
     */
    public static boolean isInHall = true;
    
    /**
     * These lists are static and shared across instances. The reload in case 110002 clears and
     * refills them.
     */
    // for questionPassedMode gaming------------------------------------
    public static List<Phase> phaseListQuestionPassedMode = new ArrayList<Phase>(); // 答题通关 关卡列表
    /**
     * Indexed by phase number, so every phase in use needs an entry here.
     */
    // for liveGame gaming--------------------------------------
    public static List<Phase> phaseListLiveMatchMode = new ArrayList<Phase>(); // 频道PK 关卡列表
    
    /**
     * Values for currentPlayMode. isMatch is true only for PLAY_MODE_LIVE_MATCH, which makes
     * computeScore read the live question states and double the result.
     */
    public static final int PLAY_MODE_SCORE = 0; //记分
    public static final int PLAY_MODE_QUESTION_PASSED = 1; //答题过关
    public static final int PLAY_MODE_LIVE_MATCH = 2; //频道PK
    public static final int PLAY_MODE_ONE_PRON_MULTI_CHAR = 3; //一音多字
    // ////////////////////////游戏模式///////////////////////////
    // 汉字小英雄当前玩法
    /**
     * Holds one of the PLAY_MODE_* values 0 to 3 and starts in score mode.
     *
     * This selects the back path in goBack: 0 score mode, 1 phase select, 2 person select, 3 stage
     * select.
     */
    public static int currentPlayMode = PLAY_MODE_SCORE;
    
    private static final String KEY_DIC_VER = "HanziHero_Dic_Ver";// 汉字库数据版本号key值
    /**
     * SharedPreferences文件中key值，(iWrite 6.0)新语法树文件夹中的dic_iwrite_6_0.dic的版本号
     */
    private static final String SP_IWRITE_DIC_VERSION = "HanziHero_iWrite6_dic_version";
    
    /**
     * Reset in onCreate; while true, opening the map mode or the score mode shows the missing
     * resource alert instead of the mode.
     */
    public static boolean isMissingDic = false; // 是否缺少数据
    
    /**
     * Read by goToScoreMode's worker right after importing local questions; if set, the worker
     * clears it and returns before showing the stage list or sending MSG_LOADING_DONE.
     */
    public static boolean isLoadingCanceled = false; // 是否已取消加载
    
    /**
     * Types for initDialogView. ROUND_FAILED and ROUND_SUCCEED are turned into the IN_LAST_GAME
     * variants there when the stage is the last one in score or question-passed mode, so the shown
     * callers pass only the first two.
     */
    public static final int DIALOG_TYPE_ROUND_FAILED = 0;
    public static final int DIALOG_TYPE_ROUND_SUCCEED = 1;
    public static final int DIALOG_TYPE_MATCH_WAITTING_NEXT_PERSON = 2;
    public static final int DIALOG_TYPE_MATCH_DONE_PLAYER_FIRST = 3;
    public static final int DIALOG_TYPE_MATCH_DONE_BEFORE_PLAYER = 4;
    public static final int DIALOG_TYPE_ROUND_FAILED_IN_LAST_GAME = 5;
    public static final int DIALOG_TYPE_ROUND_SUCCEED_IN_LAST_GAME = 6;
    public static final int DIALOG_TYPE_PLAYER_SLOWER = 7;
    public static final int DIALOG_TYPE_SIDE_SELECTION = 8;
    public static final int DIALOG_TYPE_NET_WORK_DOWN_IN_MATCH = 9;
    
    // 剧情对话类型
    private static final int DIALOG_TYPE_NONE = -1;
    /**
     * Held in dialogType while a story dialog plays; after its last line, proceedDialogStep reads
     * it to start the stage, continue to the next stage or move to the next map, and sets it back
     * to DIALOG_TYPE_NONE.
     */
    private static final int DIALOG_TYPE_STAGE = 0;
    private static final int DIALOG_TYPE_MAP_BEGIN = 1;
    private static final int DIALOG_TYPE_MAP_END = 2;
    
    /**
     * Added by computeScore when all five questions are correct and none is wrong: 5 × 100 + 300 =
     * 800, the value isPerfect and showTopNotifyRightAnwser treat as perfect, and 1 600 in a match
     * after doubling.
     */
    public static final int BONUS = 300;
    /**
     * Matches the 150 seconds resetStage loads into curStageRemainingTime at each map stage start.
     */
    public static final int STAGE_TIME = 150;
    /**
     * Stars a map page must hold in mapStarCount before its last stage opens the next map; the
     * next-stage button, commitAnwser, unlockNextStageIfNecessary, backToStageSelectView,
     * goToNextStage, refreshMapData and proceedDialogStep all compare against it.
     */
    private static final int STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP = 40;
    
    // 每页显示的条目数
    private static final float PAGE_SIZE_QUESTION_PASSED = 9.0F;
    private static final float PAGE_SIZE_QUESTION_PASSED_PERSON = 4.0F;
    private static final float PAGE_SIZE_SCORE_MODE = 12.0F;
    
    private static final int MAX_USER_NAME_LENGTH = 6;//最大字符串长度为6
    public static final String LIVE_TIPS = "河南卫视7.11日起每周四周五晚同步开始";//天行比赛直播提示内容
    public static final String LIVE_TIPS_START = "河南卫视正在热播!";
    
    // 排行榜相关
    private static final int LIST_ITEM_COUNT_BEFORE_ME = 20; // 上列表最多数据条目数
    private static final int LIST_ITEM_COUNT_AFTER_ME = 29; // 下列表最多数据条目数
    private static final int LIST_ITEM_COUNT_PER_LOADING = 50; // 上、下列表单次加载数据条目数
    private static final int LIST_ITEM_COUNT_FROM_LIST_END_THRESHOLD_TO_LOAD_DATA = 0; // 超过列表末尾后加载数据的临界值
    
    // 用户关于剧情播放设置的保存项
    // 是否第一次运行
    public static final String KEY_IS_FIRST_TIME_RUN = "KEY_IS_FIRST_TIME_RUN";
    // 是否跳过剧情对话
    public static final String KEY_IS_SKIP_PLOT = "KEY_IS_SKIP_PLOT";
    // 最后一次看到的关卡对话index
    public static final String KEY_LAST_SEEN_STAGE_DIALOG_INDEX = "KEY_LAST_SEEN_STAGE_DIALOG_INDEX";
    // 最后一次看到的关前对话index
    public static final String KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX = "KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX";
    // 最后一次看到的关后对话index
    public static final String KEY_LAST_SEEN_MAP_END_DIALOG_INDEX = "KEY_LAST_SEEN_MAP_END_DIALOG_INDEX";
    
    public static final String KEY_LAST_UNLOCK_MAP_INDEX = "KEY_LAST_UNLOCK_MAP_INDEX";
    
    public static final String KEY_IS_SCORE_MODE_UNLOCKED = "KEY_IS_SCORE_MODE_UNLOCKED";
    public static final String KEY_ENTER_TIMES = "KEY_ENTER_TIMES";
    public static final String KEY_IS_LOCAL_RANK_LIST_TIP_SHOW = "KEY_IS_LOCAL_RANK_LIST_TIP_SHOW";
    
    
 // 爱奇艺广告相关
    private static final int AIQIYI_AD_MAX_DISPLAY_TIMES = 0;
    private static final int AIQIYI_AD_MAX_DISPLAY_TIME = 10 * 1000; // 爱奇艺广告最长显示时间
    private static final int DIALOG_STEP_MAX_TIME = 3 * 1000;
    
    private View mainView;
    // 播放界面
    private View playView;
    // 通过题库模式中有关选择个人挑战的layout
    private View questionPassedPersonSelectView;
    private View joinGameView;
    private View onePronMultiCharModeStageSelectView;
    // (成绩模式)选择关卡的layout
    /* 第一个视图 */
    private View scoreStageSelectView;
    // 通过题库模式中有关选择题库所需的layout
    private View questionPassedPhaseSelectView;    //答题关卡活动界面
    // view
    private View currentView;
    private View settingView;
    private View helpView;
    private View sendEmailView;
    private View changeNameView;
    private View shareViewParent;    //分享界面的父界面
    private View rankView;
    private View layoutSkipPlot;
    private View recommendView;
    
    private TextView questionPassedPhaseTotalScoreView;
    private TextView scoreStageTotalScoreView;
    
    // 当前关卡
    private HanziStage currentStage;
    
    public QuestionInfoView questionView;
    
    //直播界面
    private View enemyView;
    private ImageView ivEnemyHead;
    private CandidateView candidateView;
    // 提示按钮
    private MyImageButton buttonGetAnswer;
    private StrokeView strokeView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvName;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvLevel;
    // 倒计时增加的秒数
    private TextView tvBonusTime;
    private TextView tvMeTalk;
    private TextView tvEnemyTalk;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvCorrectRatio;
    private ImageView cbTextSkipPlot, cbButtonSkipPlot;
    
    private HashMap<String, Bitmap> enemyHeads;
    private ImageView ivHead;
    // 时钟
    private ImageView ivClock;
    private ImageView imgCur;
    private MyImageButton buttonShareTo;
    private MyImageButton btnBackInRankView, buttonRecItem1, buttonRecItem2, buttonRecItem3,
            buttonRecItem4, buttonRecItem5, buttonRecItem6, buttonRecItem7;
    private MyImageButton btnRankShare;
    
    // 关卡模式的关卡选择界面
    private MyButton buttonOnePronMultiCharMode, buttonPassedMatch, buttonScore,
            buttonBackToMainMenuInQuestionPassedPerson, buttonBackToMainMenuInQuestionPassed,
            buttonBackToMainMenuInJoinGame, buttonBackToMainMenuInScoreMode;
    // 返回按钮
    private MyButton buttonBack;
    private MyButton buttonScreenShot;

    private Toast toast;
    private Button btnRankTop, btnRankMe;
    private ImageButton btnRead;
    /***************************** 发送邮件界面 .*********************************/
    /*****************************. 一音多字模式的关卡选择界面 *********************************/
    private TextSizeSelfAdaptButton btnReturn, btnRank, btnHelp;
    private ImageButton btnNextStage;
    
    private MyImageButton buttonSetting;
    private MainMenuButton buttonMatch;
    private SettingButton buttonHelp;
    private SettingButton buttonRecommend;
    private MyButton buttonBackToMainMenuInSetting;
    private MyButton buttonBackToMainMenuInHelp;
    private MyButton buttonBackToMainMenuInSendEmailView;
    private MyButton buttonBackToMainMenuInRecommend;
    // 朗读动画
    private ImageView ivHeadInRankView, ivReadingAnim, ivNextStageUnlocked;
    // 分数
    // 关卡分数和剩余时间UI
    private TextView stageScore, scoreTotalAllInMain, scoreTotalAllInJoinGame;
    // 时间奖励动画
    private Animation animTimeBonus;

    private SettingButton buttonUserNameSetting;
    private SettingDownloadVoiceLibButton buttonVoiceLibDownload;
    private SettingButton buttonSelfUpdate;
    
    /**
     * ttsCap发音帮助
     */
    private Capability ttsCap;  

    // 通过题库模式选择题库的时候list中的gridview
    // 通过题库模式选择个人挑战的时候list中的gridview
    private GridView questionPassedItemGridView, questionPassedPersonItemGridView;
    // 成绩模式下的关卡列表
    private GridView scoreStageItemGridView;

    private GridViewAdapterPhase adapterPhase;
    private GridViewAdapterPerson adapterPerson; // 答题过关界面
    // grid view adapter
    private GridViewAdapterStageInScoreMode adapterInScoreMode; // 记分界面
    private TextView questionPassedPersonTotalScoreView;
    private ScrollLayout curPageInQuestionPassedPerson;
    private ScrollLayout curPageInQuestionPassed;
    private ScrollLayout curPageInScoreMode;
    private LinearLayout layoutBottomInQuestionPassed;
    private LinearLayout layoutBottomInQuestionPassedPerson;
    private LinearLayout layoutBottomInScoreMode;

    private ImageView ivLeftArrow, ivRightArrow;
    // 积分模式下的星星
    // 当前关卡的星星图标
    private ImageView[] ivPageIndexBalls, ivStars;
    // for logo setting
    private ImageView[] ivLogoSlot, ivLogoSlotInSettingView;
    private List<Logo> logoList;
    private String[] logoPath;
    private View dialogViewRoundFailed, dialogViewRoundSucceed,
            dialogViewMatchWaittingNextPerson, dialogViewMatchDonePlayerFirst,
            dialogViewMatchDoneBeforePlayer, dialogViewPlayerSlower, dialogSideSelection,
            dialogNetWorkDown;
    private int PageCurrent;

    private StageButtonInPlayView stageButtonInPlayView;    //学习娱乐界面
    private PopupWindow mWordTipsPopupWindow;
    // 提示对话框
    private AlertDialog mTipDialog;
    
    //答题过关数据
    /**
     * Stars earned on each map page, indexed by curMapPageIndex. The next-stage check treats each
     * page as 20 stages.
     */
    // 地图上总共多少星星
    private int[] mapStarCount; // 每个地图所获得的星数
    private int lastUnlockMapIndex; // 记录最后一次解锁的地图index
    private int lastSeenStageDialogIndex;
    /** 从上次地图完成到当前地图完成，依次切换地图页面若显示的地图界面不相同，则会播放地图开场对话，这里记录上次已播放的对话所属地图 */
    private int lastSeenMapBeginDialogIndex;
    private int lastSeenMapEndDialogIndex;
    
    private ProgressDialog pBar;
    // 朗读动画
    private AnimationDrawable animReading;
    /**
     * Shared by all three grids and overwritten by whichever set*Grid method ran last.
     */
    //the number of pages for current mode
    private int pageCount;
    private ImageView ivAiqiyiAd;
    // 关卡倒计时定时器
    private StageTimeCountdownTask stageTimeCountdownTask;
    private Timer stageTimer;
    
    private Timer dialogTimer;
    private TimerTask dialogTimerTask;
    
    private MyImageButton ivAiqiyiAdClose;
    private boolean isCountdownTimerRunning;
    // 是否在暂停游戏中
    // 开始游戏和继续游戏时设定
    private boolean isGamePaused;
    private EditText etName;
    
    // 地图
    // for onePronMultiChar gaming-------------------------------------
    private OnePronMultiCharModeMapView onePronMultiCharModeMapView;
    // /////////////////第二种模式/////////////////
    // 当前关卡
    // 一音多字模式相关
    private StageNode currentOnePronMultiCharModeStage;
    // 总得分
    private int totalPointsOfOnePronMultiCharMode;
    // 开拓模式地图浮层对话框
    private MyDialog currentOnePronMultiCharModeDialog;
    private boolean isOutLinkOpen;
    private boolean isGoToNextStage;
    
    // 字级模式的各关卡对话
    private ArrayList<StageDialog> stageDialogs;
    // 各地图开始、结束对话
    private ArrayList<MapDialog> mapBeginDialogs, mapEndDialogs;
    private ArrayList<StageNode> stageNodes;
    
    private boolean isAlriLioSDKInited;
    private LoadingThread currentLoadingThread;
    private int dialogStep;
    private int[][] stageNodeXCoordinates, stageNodeYCoordinates;
    
    // 地图
    private ScoreModeMapView scoreModeMapView;
    // 当前闯关积分，进入次数
    private int curStagePoints;
    // 本关卡已购买的提示次数
    // 此关购买提示的次数
    private int curStageBuyAnswerTimes;
    /**
     * Decremented by StageTimeCountdownTask on the timer thread and shown when MSG_COUNT_DOWN_TIME
     * is handled. The countdown ends once it is no longer positive.
     */
    // 本关卡剩余时间
    // 此关剩余多少秒
    // 当前闯关剩余时间，购买时间次数，购买答案次数，购买恢复全部关卡时间次数
    private int curStageRemainingTime;
    private int curStageBuyRecoverAllStageTimeTimes;
    // 本关卡已购买的增加时间的次数
    // 此关购买加时的次数
    private int curStageBuyAddTimeTimes;
    private int curMapPageIndex;
    
    //计费  
    // 计费回调
    // 支付回调
    private GameInterface.IPayCallback billingCallback;
    
    //分享
    // 分享组建
    private ShareView shareView;
    private PopupWindow popupWindowShare;
    
    // 是否是第一次运行，积分模式是否已解锁
    private boolean isFirstTimeRun;
    private int enterTimes;
    // 变量
    private boolean isScoreModeUnlocked;
    private boolean isLocalRankListTipShow;
    
    // 排行榜
    private ListView lvRank;
    private RankListAdapter rankListAdapter;
    private ProgressBar pbLoadingRankList;
    private List<RankingItem> remoteRankList, localRankList;
    //表示当前查询到的列表是否是本地排行榜显示
    private boolean isLocalRankList, isNoMoreDataUpwardsFromHighScoreServer,
            isNoMoreDataDownwardsFromHighScoreServer, isLoadingData, isHighScoreServerOn;
    
    
    private LayoutInflater layoutInflater;
    
    // 各个界面所使用的组件
    // 全局上下文
    private Context context;
    
    // 是否正在进行计费
    // 计费
    // 是否正在分享
    // 是否正在充值
    private boolean isDoingCharge, isDoingSharing;
    
    /***************************** 排行榜界面. *********************************/
    /*****************************. 发送邮件界面 *********************************/
    private EditText etContactNumber, etSenderEmailAddress, etAdvice, etAge;
    // //////////////积分模式////////////////
    // 显示答案
    private TextView tvAnswer, helpTextView1, helpTextView2;
    private MyButton buttonGotoWeb, buttonBaoMing;
    private Button buttonSendEmail;

	private final String TAG = "HanziHeroActivity";
	private final int STAGE_TIME_TO_ACTIVATE_CHARGE_POINTS = 60;
	private final String AIQIYI_EMAIL_ADDRESS = "feedback@videopartner.example";
	
	private final String IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE = "IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE";
	// 各地图背景图片资源ID
	private final int[] MAP_DRAWABLE_ID = { R.drawable.map_shangqiu, R.drawable.map_luoyang, R.drawable.map_chengdu,
			R.drawable.map_hangzhou, R.drawable.map_changan };
	//定义常量
	private final int[] HEAD_DRAWABLE_ID = { R.drawable.head_xuetong, R.drawable.head_xiucai, R.drawable.head_juren,
			R.drawable.head_jieyuan, R.drawable.head_gongshi, R.drawable.head_huiyuan, R.drawable.head_jinshi,
			R.drawable.head_tanhua, R.drawable.head_bangyan, R.drawable.head_zhuangyuan };
	private final int MAP_COUNT = MAP_DRAWABLE_ID.length;
	private final int STAGE_NUMBER_PER_MAP = 20;
	private final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	// 手写识别相关数据文件路径
	private final String HWR_DIR_PATH = SD_CARD_PATH + "/HanziHero/files/";
	// for current gaming-----------------------------------
	private int dialogType = DIALOG_TYPE_NONE;

	// 是否跳过剧情，是否显示本地排行榜提示
	private boolean isSkipPlot = false;
	private final int BONUS_TIME_FOR_ONE_CHAR = 5;
	private boolean touchLock = false;
	

	/*
	 * first view: stage select and detail
	 */
	//score mode
	private List<StageAndScore> stageAndScoresListScoreMode = new ArrayList<StageAndScore>();
	// for scoreMode gaming-------------------------------------
	private int scoreModeTotalScore = 0;
	private int questionPassedModeTotalScore = 0;
	private int liveMatchModeTotalScore = 0;
	private int gridID = -1;

	private HanziQuestionSet tempSet = new HanziQuestionSet();
	private HanziQuestion tempQuestion = new HanziQuestion();

	private boolean isCanScreenShot = true;
	private final String WEB_URL_VOICE_BOOK = "http://downloads.example/public/download/VoiceBook.apk";
	private final String WEB_URL_TIANXINGINPUT = "http://downloads.example/public/download/AlriLioInput.apk";
	private final String WEB_URL_DRIVER_ASS = "http://downloads.example/public/download/ChineseDragonForDriver.apk";
	private final String WEB_URL_VOICE_DDZ = "http://www.downloads.example/public/download/Voice_DouDiZhu.apk";
	private final String WEB_URL_IQIYI_BEST = "";
	private final String WEB_URL_IQIYI_VIDEO = "http://app.videopartner.example/common/video317.apk";
	private final String WEB_URL_IQIYI_MUSIC = "";
	private final String WEB_URL_IQIYI_DOWNLOAD_APK = "http://ota.videopartner.example/adf/DOWNLOAD_ID";

	private int currentDialogType = -1;

	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			int responseCode = msg.what;
			String txt = (String) msg.obj;

			if (responseCode == 1) {
				Log.e(TAG, "Service got the result : Has new version!");
				showUpdateDialog(txt);
			}
		};
	};

	private boolean isCancelDialog = false;
	
	private Handler handler = new Handler();

	public Handler questionResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUESTION_RESULT:
				boolean isOK = (msg.arg1 == 1);
				dealQuestionResult(isOK);
				break;
			case MSG_DISMISS_POPUP_WINDOW:
				TxPopupWindowManager.instance().clearAllWindow();
			default:
				break;
			}
		}
	};

	/**
	 * This handler is created while the activity is constructed on the main thread. Messages
	 * posted from loader and share threads are therefore handled on the UI thread.
	 */
	// Handler
	public Handler loadingHandler = new Handler() {
		AlertDialog alertDialog;
		AlertDialog.Builder builder;
		Dialog dialog;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING_LOCAL_QUESTIONS:// Normal loading
				pBar.setCancelable(false);
				pBar.setMessage("正在加载数据，请稍候...");
				pBar.show();
				break;

			case MSG_LOADING_RESOURCES:
				pBar.setCancelable(false);
				pBar.setMessage("正在加载游戏资源，请稍候...");
				pBar.show();
				break;

			case MSG_VIEW_ANIMATION_OUT:
				View viewCurr = (View) msg.obj;
				viewCurr.startAnimation(viewGoOutAnimation);
				break;

			case MSG_VIEW_ANIMATION_IN:
				View viewNext = (View) msg.obj;
				viewNext.startAnimation(viewGoInAnimation);
				break;

			case MSG_SET_CONTENT_VIEW:
				View view = (View) msg.obj;
				TXAsyncTask asyncTask = new TXAsyncTask();
				asyncTask.setActivity(HanziHeroActivity.this);
				asyncTask.setTargetView(view);
				asyncTask.execute((Object[]) null);
				break;
			case MSG_SET_CONTENT_VIEW_CALL_METHOD:
				View viewToSet = (View) msg.obj;
				pushView(viewToSet);
				break;
			case MSG_IMPORT_LOCAL_QUESTIONS_FAILED:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载本地题库失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								loadingHandler.sendEmptyMessage(MSG_LOADING_RESOURCES_WITH_CANCEL);
								LocalQuestions.importLocalQuestionsFromServer(HanziHeroActivity.this);
								if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(MSG_IMPORT_LOCAL_QUESTIONS_FAILED);
								} else {
									initScoreModeStageList();
									if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
										LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(MSG_IMPORT_PASSED_QUESTIONS_FAILED);
											return;
										}
									}
									if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
										LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(MSG_IMPORT_TIME_LINE_FAILED);
											return;
										}
									}
									boolean isInitSuc = initQuestionPassedPhaseList();
									if (!isInitSuc) {
										isInHall = true;
										loadingHandler.sendEmptyMessage(MSG_TIME_INIT_FAILED);
									} else {
										loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
										Looper.loop();
									}
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_IMPORT_PASSED_QUESTIONS_FAILED:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载往期题库失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								loadingHandler.sendEmptyMessage(MSG_LOADING_RESOURCES_WITH_CANCEL);
								LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
								if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(MSG_IMPORT_PASSED_QUESTIONS_FAILED);
								} else {
									if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
										LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
										if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
											loadingHandler.sendEmptyMessage(MSG_IMPORT_TIME_LINE_FAILED);
											return;
										}
									}
									boolean isInitSuc = initQuestionPassedPhaseList();
									if (!isInitSuc) {
										isInHall = true;
										loadingHandler.sendEmptyMessage(MSG_TIME_INIT_FAILED);
									} else {
										loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
										Looper.loop();
									}
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_IMPORT_TIME_LINE_FAILED:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("加载游戏数据失败，请检查网络设置后重试");
				builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Looper.prepare();
								loadingHandler.sendEmptyMessage(MSG_LOADING_RESOURCES_WITH_CANCEL);
								LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
								if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
									loadingHandler.sendEmptyMessage(MSG_IMPORT_TIME_LINE_FAILED);
								} else {
									startOneMatch();
									startTimer();
									loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
									Looper.loop();
								}
							}
						}.start();
					}
				});
				builder.setNegativeButton("放弃", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_SDCARD_UNMOUNTED:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("SD卡未装载，请装载SD卡后重试");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_TIME_INIT_FAILED:
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("网络异常，同步服务器数据失败");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_CLOSE_SHARE_BOARD_AND_DO_SHARE:
				closeShareView();
				shareView.doShareAfterViewClose();
				isGamePaused = true;
				break;
			case MSG_SHARING:
				pBar.setCancelable(false);
				pBar.setMessage("分享中...");
				pBar.show();
				isGamePaused = true;
				break;
			case MSG_LOADING_DONE:
				if(pBar != null && pBar.isShowing()){
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case MSG_LOADING_RESOURCES_WITH_CANCEL:
				pBar.setButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (currentLoadingThread != null) {
							currentLoadingThread.isForcedCanceled = true;
							pBar.dismiss();
							finish();
						}
					}
				});
				pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						pBar = new ProgressDialog(context);
					}
				});
				pBar.setCancelable(false);
				pBar.setMessage("正在加载数据，请稍候...点击取消将退出应用");
				pBar.show();
				break;
			case MSG_INIT_DONE:
				if(pBar != null && pBar.isShowing()){
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				buttonSetting.setEnabled(true);
				buttonBaoMing.setEnabled(true);
				buttonGotoWeb.setEnabled(true);
				buttonMatch.setEnabled(true);
				buttonOnePronMultiCharMode.setEnabled(true);
				buttonScore.setEnabled(true);
				buttonPassedMatch.setEnabled(true);
				if (enterTimes < 0) {
					enterTimes++;
					viewAiqiyiAd.setVisibility(View.VISIBLE);
					Animation aiqiyiAdAnim = AnimationUtils.loadAnimation(HanziHeroActivity.this,
							R.anim.push_in_from_bottom);
					viewAiqiyiAd.startAnimation(aiqiyiAdAnim);
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									viewAiqiyiAd.clearAnimation();
									viewAiqiyiAd.setVisibility(View.GONE);
								};
							});

						}
					};
					timer.schedule(task, AIQIYI_AD_MAX_DISPLAY_TIME);
					saveEnterTimes(enterTimes);
				}
				break;
			case MSG_HCI_CLOUD_INIT_FAILED:
				HciCloudController.instance().reInit();
				pBar.dismiss();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("初始化失败，请联网获取授权后重试");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_WECHAT_SHARE_ERROR:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微信分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_WEIBO_SHARE_ERROR:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微博分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_WEIBO_SHARE_SUCCEED:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("微博分享成功");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_WECHAT_FRIEND_CIRCLE_SHARE_SUCCEED:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("朋友圈分享成功");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_WECHAT_FRIEND_CIRCLE_SHARE_ERROR:
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("朋友圈分享失败");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_NEED_UPDATE_DATA:/** New version of the question sets found */
				HanziHeroMatch.instance().setNeedUpdate(false);
				pBar.cancel();
				builder = new AlertDialog.Builder(context);
				builder.setMessage("题库有更新，是否现在进行更新？不进行更新可能无法参与直播互动。");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingHandler.sendEmptyMessage(MSG_UPDATE_DATA);
					}
				});
				builder.setNegativeButton("取消", null);
				alertDialog = builder.create();
				alertDialog.setCancelable(false);
				alertDialog.show();
				break;
			case MSG_CHECK_IS_NEED_UPDATE:/** Check whether the question sets need updating */
				ServerConnector.instance().isNeedUpdate();
				break;
			case MSG_UPDATE_DATA:/** Re-import questions from the server */
				
				dataVersionQuestions = 0;
				dataVersionTimeLine = 0;
				
				currentLoadingThread = new LoadingThread() {
					@Override
					public void run() {
						Looper.prepare();
						loadingHandler.sendEmptyMessage(MSG_LOADING_RESOURCES_WITH_CANCEL);
						if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
							LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);
							if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this)) {
								if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
									loadingHandler.sendEmptyMessage(MSG_IMPORT_PASSED_QUESTIONS_FAILED);
								}
								return;
							}
						}
						if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
							LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);
							if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this)) {
								if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
									loadingHandler.sendEmptyMessage(MSG_IMPORT_TIME_LINE_FAILED);
								}
								return;
							}
						}
						initScoreModeStageList();
						initQuestionPassedPhaseList();
						startOneMatch();
						startTimer();
						phaseListQuestionPassedMode.clear();
						phaseListLiveMatchMode.clear();
						
						DBManager.instance().alterTable("passed_match_mode_stage");
						DBManager.instance().queryQuestionPassed(phaseListQuestionPassedMode);
						
						DBManager.instance().alterTable("passed_match_mode_stage");
						DBManager.instance().queryQuestionPassed(phaseListLiveMatchMode);

						HanziHeroMatch.instance().setLiveMatchInfoForce();
						
						viewChangingHandler.sendEmptyMessage(MSG_COMPUTE_TOTAL_SCORE);
						
						if (currentLoadingThread == null || !currentLoadingThread.isForcedCanceled) {
							loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
							Looper.loop();
						}
					}
				};
				currentLoadingThread.start();
				break;
			}
		}
	};
	
	public Handler viewChangingHandler = new Handler() {
		AlertDialog alertDialog;
		AlertDialog.Builder builder;
		Dialog dialog;
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SET_CONTENT_VIEW_CALL_METHOD:
				View viewToSet = (View) msg.obj;
				pushView(viewToSet);
				break;
			case MSG_GO_TO_PERSON_LIST:
				// enter the person selection of question passed mode

				int stageNumber = msg.arg1;
				initQuestionPassedPersonList(stageNumber);

				int page = (int) Math.ceil(GridViewAdapterPerson.mData.size() / PAGE_SIZE_QUESTION_PASSED_PERSON);

				createStagePageNumber(layoutBottomInQuestionPassedPerson, page);

				setContentView(questionPassedPersonSelectView);
				break;
			case MSG_CHANGE_NEXT_PERSON_QUESTION_ONLY:// 不滚动的切换比赛场次
				int nextStageID = msg.arg1;
				stageChangeSilence(nextStageID);
				unlockTouch();
				break;
			case MSG_CHANGE_NEXT_PERSON_ALL:// 进入下一关（直播答题）
				int nextStageAllID = msg.arg1;
				startLiveMatchPersonStage(currentStage.getPhaseNumber(), nextStageAllID);
				HanziHeroMatch.instance().cancelWaittingViewInMatchGround();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				unlockTouch();
				break;
			case MSG_LIVE_MATCH_OVER:// 互动直播中正在参与提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_MATCH_DONE_PLAYER_FIRST);
				dialog.show();
				break;
			case MSG_LIVE_MATCH_OVER_ALREADY:// 直播中答错的提示框
				if(dialog == null || !dialog.isShowing() || currentDialogType != DIALOG_TYPE_MATCH_DONE_BEFORE_PLAYER){
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					dialog = new Dialog(context, R.style.translucent);
					initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_MATCH_DONE_BEFORE_PLAYER);
					dialog.show();
					SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("HanziHero_Key_Person_ID", 0);
					editor.putInt("HanziHero_Key_Phase_ID", 0);
					editor.commit();
				}
				break;
			case MSG_COMPUTE_TOTAL_SCORE:// 总积分提示
				totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
				scoreTotalAllInMain.setText("总积分：" + computeTotalScoreAll());
				scoreTotalAllInMain.postInvalidate();
				break;
			case MSG_CLEAR_STORED_WINDOWS:
				TxPopupWindowManager.instance().clearStoredWindow(1);
				break;
			case MSG_DIR_DIALOG_CLOSE:
				boolean isOK = (Boolean) msg.obj;
				dealQuestionResult(isOK);
				break;
			case MSG_REFRESH_PLAY_VIEW:// 计时器控制重绘
				if (playView != null) {
					playView.invalidate();
				}
				if (scoreModeMapView != null && scoreModeMapView.getVisibility() == View.VISIBLE) {
					scoreModeMapView.invalidate();
				}
				if (onePronMultiCharModeMapView != null&&onePronMultiCharModeMapView.getVisibility() == View.VISIBLE) {
					onePronMultiCharModeMapView.invalidate();
				}

				break;
			case MSG_PLAYER_SLOWER:// 直播互动中出错的提示框
				if(dialog == null || !dialog.isShowing() || currentDialogType != DIALOG_TYPE_PLAYER_SLOWER){
					if(dialog != null && dialog.isShowing() && currentDialogType == DIALOG_TYPE_SIDE_SELECTION){
						dialog.dismiss();
					}
					dialog = new Dialog(context, R.style.translucent);
					initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_PLAYER_SLOWER);
					dialog.show();
					SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
					editor.commit();
				}
				break;
			case 20:// 返回主页面
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				goBack();
				break;
			case MSG_DIR_DIALOG_SHOW:// 日常练习中提示广告提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_SIDE_SELECTION);
				dialog.show();
				break;
			case MSG_COUNT_DOWN_TIME:
				tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
				if (curStageRemainingTime < 60) {
					switch (curStageBuyAddTimeTimes) {
					case 0:
						ivClock.setImageResource(R.anim.add_time_green);
						break;
					case 1:
						ivClock.setImageResource(R.anim.add_time_blue);
						break;
					case 2:
						ivClock.setImageResource(R.anim.add_time_red);
						break;

					default:
						break;
					}

					if (ivClock.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) ivClock.getDrawable()).start();
					}
				}

				if (curStageRemainingTime == 0) {

					onePronMultiCharModeStageFinished();
					showStageEndDialog();

				}
				break;
			case MSG_PROCEED_DIALOG:
				proceedDialogStep();
				break;
			case MSG_GET_HIGH_SCORE_LIST:
				getHighestScoreList();
				break;
			case MSG_GET_APP_SWITCH_STATE_FINISH:
				if (settingView != null) {
					showRecommendIfNecessary();
				}
				break;
			case MSG_RECOMMEND_CONFIRM:/** Recommend Apk view */
				currentRecUrl = (String) msg.obj;
				builder = new AlertDialog.Builder(context);
				builder.setMessage("下载应用将产生流量，是否下载？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoWeb(currentRecUrl);
					}
				});
				builder.setNegativeButton("取消", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_START_LIVE:
				buttonMatch.showLiveTips();
				TxPopupWindowManager.instance().showStoreTXPopupWindow(1, LIVE_TIPS_START);
				break;
			case MSG_END_LIVE:
				buttonMatch.hideLiveTips();
				TxPopupWindowManager.instance().clearStoredWindow(1);
				break;
			case MSG_WAITTING_VIEW_BRING_TO_FRONT:// 内购提示框
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_MATCH_WAITTING_NEXT_PERSON);
				dialog.show();
				break;
			case MSG_CLOSE_SHARE_BOARD:
				closeShareView();
				break;
			case MSG_NOT_SUPPORT_WX:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("您尚未安装微信客户端或者当前客户端版本不支持分享功能");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("您尚未安装微信客户端或者当前客户端版本不支持分享到朋友圈功能");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isGamePaused = false;
						isDoingSharing = false;
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_LOADING_DONE:
				if (pBar != null) {
					pBar.dismiss();
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				if(alertDialog != null && alertDialog.isShowing()){
					alertDialog.dismiss();
				}
				break;
			case MSG_SCREEN_SHOT_DONE:// send feedback mail
				pBar.dismiss();
				sendEmail();
				isCanScreenShot = true;
				break;
			case MSG_SCREEN_SHOT_BEGIN:// screenshot in progress
				pBar.setCancelable(false);
				pBar.setMessage("正在截屏，请稍候...");
				pBar.show();
				break;
			case MSG_RECOMMEND_NULL:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("正在开发中，敬请期待");
				builder.setPositiveButton("确定", null);
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_HCI_CLOUD_HWR_MISSING_DIC:
				builder = new AlertDialog.Builder(context);
				builder.setMessage("所需资源加载失败，请断开数据线或将USB模式切换到“仅充电”后重启游戏");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				break;
			case MSG_NET_WORK_DOWN:// show ad dialog
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_NET_WORK_DOWN_IN_MATCH);
				dialog.show();
				break;
			default:
				break;
			}
		}
	};
	private String currentRecUrl = "";

	public Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (HanziHeroMatch.instance().isRun) {
				try {
					TxPopupWindowManager.instance().showDebugTimePopupWindow(null,
							HanziHeroMatch.instance().getCurrentTime().toTimeStringFormatted());
				} catch (Exception e) {

				}

			}
		};
	};

	ShareView.OnItemSelectedListener onOnePronMultiCharModeShareItemSelectedListener = new ShareView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(int type) {
			if (type == 3) {
				viewChangingHandler.sendEmptyMessage(MSG_CLOSE_SHARE_BOARD);
			} else if (type != -1) {
				if (type == 0) {
					if (!WechatMgr.instance().isSupportWX()) {
						viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(MSG_SHARING);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentInOnePronMultiCharMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
							} else {
								loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
								isGamePaused = false;
								isDoingSharing = false;
								shareContentImg.recycle();
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 1) {
					if (!WechatMgr.instance().isSupportFriendCircle()) {
						viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(MSG_SHARING);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentInOnePronMultiCharMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWXFriendCircle(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
							} else {
								shareContentImg.recycle();
								loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
								isGamePaused = false;
								isDoingSharing = false;
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 2) {
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							WeiboMgr.instance().shareToWeibo();
							Looper.loop();
						}
					}.start();
				}
			}
		}
	};

	ShareView.OnItemSelectedListener onScoreModeShareItemSelectedListener = new ShareView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(int type) {
			if (type == 3) {
				viewChangingHandler.sendEmptyMessage(MSG_CLOSE_SHARE_BOARD);
			} else if (type != -1) {
				if (type == 0) {
					if (!WechatMgr.instance().isSupportWX()) {
						viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(MSG_SHARING);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentScoreMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
							} else {
								loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
								shareContentImg.recycle();
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 1) {
					if (!WechatMgr.instance().isSupportFriendCircle()) {
						viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE);
						return;
					}
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							loadingHandler.sendEmptyMessage(MSG_SHARING);
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String shareContent = getShareContentScoreMode();
							Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
							int ret = WechatMgr.instance().sendImageReqToWXFriendCircle(shareContentImg, shareContent);
							if (ret != 0) {
								loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
							} else {
								shareContentImg.recycle();
								loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
								Looper.loop();
							}
						}
					}.start();
				}
				if (type == 2) {
					new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							WeiboMgr.instance().shareToWeibo();
							Looper.loop();
						}
					}.start();
				}
			}
		}
	};

	private Dialog updateAlertDialog;

	/*****************************. 排行榜界面 *********************************/
	// 地图页
	private ViewFlipper vfMapPages;
	// 星级评价界面
	private View viewRatingStars;
	// 倒计时界面
	private View viewCountdownTimer;
	private View viewAiqiyiAd;
	private MapPageView[] viewMapPages;
	/**
	 * Views come off this stack in last-in, first-out order, so the most recently pushed view is
	 * the first one popped.
	 */
	// 缓存我们使用过的View
	private Stack<View> viewStack;
	// 倒计时
	private TextView tvRemainingTime;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvPoints;
	private TextView tvOnePronMultiCharModePoints;
	private TextView tvOnePronMultiCharModeCorrectRatio;
	private TextView tvScoreModePoints;
	private TextView tvStarCount;

	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserPointsInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserNameInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserLevelInRankView;
	private FixedCharacterCountTextSizeSelfAdaptTextView tvUserCorrectRatioInRankView;

	// 用户等级名称和得分
	private ArrayList<String> userLevelName;
	private ArrayList<Integer> userLevelPoints;
	private Animation viewGoInAnimation;
	private Animation viewGoOutAnimation;
	// 保存数据相关
	// 当前用户信息
	private UserInfo userInfo;

    private MyImageButton buttonRewrite;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long time = System.currentTimeMillis();

        HanziHeroMatch.debug = false;

        self = this;

        isMissingDic = false;
        isLoadingCanceled = false;

        dataVersionQuestions = 0; // 目前本地拥有的数据版本
        dataVersionTimeLine = 0; // 目前本地拥有的数据版本

        JTLog.config(0, false, "HanziHero");

        NetWorkStateMgr.instance().init(this);
        NetWorkStateMgr.instance().startCheckingThread();

        WechatMgr.instance().init(this);
        WechatMgr.instance().setHandleIntent(this.getIntent(), this);
        WechatMgr.instance().regToWechat();

        WeiboMgr.instance().init(this);

        // 计费SDK
        GameInterface.initializeApp(this);

        billingCallback = new GameInterface.IPayCallback() {
            // 根据计费结果处理
            public void onResult(int resultCode, String billingIndex, Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (resultCode) {
                        case 1: {
                            int i = 0;
                            int count = ChargePoints.CHARGING_POINTS_BILLING_INDEX.length;
                            while (i < count
                                    && !billingIndex.equals(ChargePoints.CHARGING_POINTS_BILLING_INDEX[i])) {
                                i++;
                            }

                            switch (i) {
                            case 0:
                                curStageRemainingTime += 90;
                                curStageBuyAddTimeTimes++;

                                ivClock.clearAnimation();
                                ivClock.setImageResource(R.drawable.alarm_clock);

                                break;
                            case 1:
                                String oneAnswer = null;
                                switch (currentPlayMode) {
                                case 0:
                                    oneAnswer = currentStage.getCurrentQuestion().getAnwser();
                                    break;
                                case 3:
                                    oneAnswer = currentOnePronMultiCharModeStage.getOneAnswer();
                                    break;

                                default:
                                    break;
                                }

                                if (oneAnswer != null) {
                                    strokeView.clear();
                                    candidateView.clear();
                                    popupWordTips(oneAnswer);
                                    commitAnwser(oneAnswer);
                                    curStageBuyAnswerTimes++;
                                }

                                break;
                            case 2:
                                goToScoreMode();

                                // The unlock is saved under KEY_IS_SCORE_MODE_UNLOCKED with a
                                // synchronous commit, so it is on disk before the toast.
                                isScoreModeUnlocked = true;
                                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("KEY_IS_SCORE_MODE_UNLOCKED", isScoreModeUnlocked);
                                editor.commit();

                                break;
                            default:
                                break;
                            }

                            showShortToast("购买成功");

                            break;
                        }
                        case 2: {
                            showShortToast("购买失败");

                            break;
                        }
                        case 3: {
                            showShortToast("取消购买");
                            break;
                        }
                        default:

                            break;
                        }

                        setDoingChargeFlags(false);
                    }
                });
            }
        };

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取分辨率并保存
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        if (screenWidth == 240) {
            StrokeView.SCALE_FACTOR = StrokeView.SCALE_FACTOR_SMALL_SCREEN;
        }

        ServerConnector.instance().initContext(this);

        viewGoInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);
        viewGoOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out);

        ViewGroupMgr.instance().setActivity(this);

        isInHall = true;
        touchLock = false;
        pBar = new ProgressDialog(this);

        context = this;

        DBManager.instance().initContext(context);
        DBManager.instance().initDB();
        DrawableMgr.instance().setContext(this);

        initUserInfo();

        viewStack = new Stack<View>();
        layoutInflater = LayoutInflater.from(this);
        mainView = layoutInflater.inflate(R.layout.main_menu_view, null);
        setContentView(mainView);

        ivLogoSlot = new ImageView[LOGO_SLOT_COUNT];
        ivLogoSlot[0] = (ImageView) mainView.findViewById(R.id.id_iv_logo_slot_1);

        for (int i = 0; i < LOGO_SLOT_COUNT; i++) {
            if (!logoPath[i].equals(LOGO_PATH_NULL)) {
                ivLogoSlot[i].setImageBitmap(getScaledBitmap(logoPath[i]));
            }
        }

        buttonSetting = (MyImageButton) findViewById(R.id.setting_button);
        buttonSetting.setEnabled(false);
        buttonBaoMing = (MyButton) findViewById(R.id.baoming_join);
        buttonBaoMing.setEnabled(false);
        buttonGotoWeb = (MyButton) findViewById(R.id.goto_web);
        buttonGotoWeb.setEnabled(false);

        buttonMatch = (MainMenuButton) findViewById(R.id.button_match);
        buttonMatch.initHeadAndPaint("直播互动", LIVE_TIPS);
        buttonMatch.setEnabled(false);
        buttonOnePronMultiCharMode = (MyButton) findViewById(R.id.button_one_pron_multi_char_mode);
        buttonOnePronMultiCharMode.setEnabled(false);
        buttonScore = (MyButton) findViewById(R.id.button_score);
        buttonScore.setEnabled(false);
        buttonPassedMatch = (MyButton) findViewById(R.id.button_passed_match);
        buttonPassedMatch.setEnabled(false);

        scoreTotalAllInMain = (TextView) mainView.findViewById(R.id.total_score);

        viewAiqiyiAd = mainView.findViewById(R.id.id_layout_aiqiyi_ad);
        ivAiqiyiAd = (ImageView) mainView.findViewById(R.id.id_iv_aiqiyi_ad);
        ivAiqiyiAdClose = (MyImageButton) mainView.findViewById(R.id.id_iv_aiqiyi_ad_close);

        ivAiqiyiAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAiqiyiAd.clearAnimation();
                viewAiqiyiAd.setVisibility(View.GONE);
                enterTimes = 0;
                saveEnterTimes(enterTimes);

                Uri uri = Uri.parse("http://ota.iqiyi.com/adf/33cb236cd0644566903274143ed21d77");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is pinned to the stock browser class, when there is one, rather than
                // left to the system chooser.
                it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
                // Without the stock browser the system picks the app that opens the link.
                if (it.resolveActivity(getPackageManager()) == null) {
                    it.setComponent(null);
                }
                startActivity(it);
            }
        });

        ivAiqiyiAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAiqiyiAd.clearAnimation();
                viewAiqiyiAd.setVisibility(View.GONE);
                enterTimes = 0;
                saveEnterTimes(enterTimes);
            }
        });

        shareView = (ShareView) layoutInflater.inflate(R.layout.share_view, null);
        shareView.setActivity(this);
        popupWindowShare = new PopupWindow(shareView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        Tools.fixPopupWindow(popupWindowShare);
        popupWindowShare.setTouchable(true);
        popupWindowShare.setFocusable(true);
        popupWindowShare.setOutsideTouchable(false);

        TxPopupWindowManager.instance().setService(this);
        TxPopupWindowManager.instance().setParent(mainView);

        long timeInit = System.currentTimeMillis() - time;
        Log.i("HanziHeroActivity", "initTime = " + timeInit);

        TxBossRecommendActivity.init("producation", 30, "TXBOSS_SECRET_KEY");

        // 开启多线程，完成耗时过多的初始化操作
        currentLoadingThread = new LoadingThread() {
            @Override
            public void run() {
                Looper.prepare();
                loadingHandler.sendEmptyMessage(MSG_LOADING_RESOURCES_WITH_CANCEL);

                if (Build.VERSION.SDK_INT <= 7) {
                    System.loadLibrary("jnigraphics");
                }

                HciCloudController.instance().init(HanziHeroActivity.this);

                HciCloudHWRController.instance().init(HanziHeroActivity.this);

                HciCloudTTSController.getInstance().init(HanziHeroActivity.this);
                ttsCap = new Capability("tts.local.wangjing.n6", HciCloudTTSController.TTS_DATA_PATH);

                if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
                    LocalQuestions.importLocalQuestions(HanziHeroActivity.this);
                    // 导入后仍需导入，说明本地题库导入失败
                    if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
                        if (currentLoadingThread != null && currentLoadingThread.isForcedCanceled) {
                            return;
                        }
                        loadingHandler.sendEmptyMessage(MSG_IMPORT_LOCAL_QUESTIONS_FAILED);
                        return;
                    }
                }

                // 一音多字模式的题目导入数据库
                if (!isOnePronMultiCharModeQuestionsImportedIntoDatabase()) {
                    InputStream is = getResources().openRawResource(R.raw.one_pron_multi_char_mode_questions);
                    StageNodesSAXHandler handler = new StageNodesSAXHandler();
                    SAXHelper.getInstance().parse(is, handler);
                    stageNodes = handler.getStageNodes();
                    DBManager.instance().add(stageNodes);

                    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE, true);
                    editor.commit();
                }

                loadData();

                onePronMultiCharModeStageSelectView = layoutInflater.inflate(R.layout.view_one_pron_multi_char_mode_stage_select, null);
                initOnePronMultiCharModeStageSelectView(onePronMultiCharModeStageSelectView);
                initOnePronMultiCharModeStageMapPages();

                // 初始化成绩模式
                scoreStageSelectView = layoutInflater.inflate(R.layout.score_mode_stage_select, null);
                scoreStageItemGridView = new GridView(HanziHeroActivity.this);
                buttonBackToMainMenuInScoreMode = (MyButton) scoreStageSelectView.findViewById(R.id.button_back_to_menu_in_score_mode);
                scoreStageTotalScoreView = (TextView) scoreStageSelectView.findViewById(R.id.score_mode_score);

                // 初始化通过题库模式
                questionPassedPhaseSelectView = layoutInflater.inflate(R.layout.questions_passed_phase_select_view, null);
                buttonBackToMainMenuInQuestionPassed = (MyButton) questionPassedPhaseSelectView
                        .findViewById(R.id.button_back_to_menu_in_question_passed);
                questionPassedItemGridView = new GridView(HanziHeroActivity.this);
                questionPassedPhaseTotalScoreView = (TextView) questionPassedPhaseSelectView
                        .findViewById(R.id.question_passed_score);

                // 初始化个人挑战
                questionPassedPersonSelectView = layoutInflater.inflate(R.layout.questions_passed_person_select_view, null);
                buttonBackToMainMenuInQuestionPassedPerson = (MyButton) questionPassedPersonSelectView
                        .findViewById(R.id.button_back_to_menu_in_question_passed_person);
                questionPassedPersonItemGridView = new GridView(HanziHeroActivity.this);
                questionPassedPersonTotalScoreView = (TextView) questionPassedPersonSelectView
                        .findViewById(R.id.question_passed_person_score);

                // 根据读取的成绩存档重新填充模式相关View所代表的数字
                inflateStageViews(); // 成绩模式
                inflateQuestionPassedViews(); // 通过题库模式
                inflateQuestionPassedPersonViews(); // 个人挑战

                initScoreModeStageList(); // 初始化成绩模式的关卡列表
                initOnClickListener(); // 初始化所有组件的点击侦听器

                // 初始化天行SDK
                initAlriLioSDK();

                // 直接显示界面
                viewChangingHandler.sendEmptyMessage(MSG_COMPUTE_TOTAL_SCORE);

                if ((currentLoadingThread == null) || !currentLoadingThread.isForcedCanceled) {
                    loadingHandler.sendEmptyMessage(MSG_INIT_DONE);

                    Looper.loop(); // 让本线程一直反复循环存在下去
                }
            }
        };
        currentLoadingThread.start();

    }

    @Override
    public void setContentView(View view) {
        currentView = view;
        super.setContentView(view);
    }

    public void pushView(View view) {
        viewStack.push(currentView);
        setContentView(view);
    }

    public void popView() {
        if (!viewStack.isEmpty()) {
            View view = viewStack.pop();
            setContentView(view);
        }
    }

    private void startOneMatch() {
        HanziHeroMatch.instance().initOneMatch(this);
    }

    private void startTimer() {
        HanziHeroMatch.instance().startTimer();
    }

    public void timeChange() {
        timerHandler.sendEmptyMessage(0);
    }
    
    private void initDialogView(LayoutInflater lf, final Dialog dialog, int type) {
    	currentDialogType = type;
        closeShareView();
    	
    	// 判断是否本轮最后一关，是的话需要修改type
        if (type == DIALOG_TYPE_ROUND_SUCCEED) {
            if (currentPlayMode == PLAY_MODE_SCORE) {
                if (currentStage.getId() >= stageAndScoresListScoreMode.size() - 1) {
                	type = DIALOG_TYPE_ROUND_SUCCEED_IN_LAST_GAME;
                }
            } else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                if (currentStage.getId() >= phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                	type = DIALOG_TYPE_ROUND_SUCCEED_IN_LAST_GAME;
                }
            }
        }
        if (type == DIALOG_TYPE_ROUND_FAILED) {
        	// 判断是否本轮最后一关，是的话需要修改type
            if (currentPlayMode == PLAY_MODE_SCORE) {
                if (currentStage.getId() >= stageAndScoresListScoreMode.size() - 1) {
                    type = DIALOG_TYPE_ROUND_FAILED_IN_LAST_GAME;
                }
            } else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                if (currentStage.getId() >= phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                    type = DIALOG_TYPE_ROUND_FAILED_IN_LAST_GAME;
                }
            }
        }

        if(type == DIALOG_TYPE_NET_WORK_DOWN_IN_MATCH) { // network down
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogNetWorkDown = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogNetWorkDown);

            ImageView iv = (ImageView)dialogNetWorkDown.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);

            TextView tv = (TextView)dialogNetWorkDown.findViewById(R.id.dialog_info_view);
            tv.setText("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u540e\u7ee7\u7eed\u73a9\u513f");

            LinearLayout ll = (LinearLayout)dialogNetWorkDown.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogNetWorkDown.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogNetWorkDown.findViewById(R.id.dialog_button_one_button);
            button.setText("\u786e\u5b9a");
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    NetWorkStateMgr.instance().cancelDialog();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    NetWorkStateMgr.instance().cancelDialog();
                    unlockTouch();
                }
            });
        	
        } else if (type == DIALOG_TYPE_PLAYER_SLOWER) { // player too slow
            dialogViewPlayerSlower = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewPlayerSlower);
            ImageView iv = (ImageView)dialogViewPlayerSlower.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);
            TextView tv = (TextView)dialogViewPlayerSlower.findViewById(R.id.dialog_info_view);
            tv.setText("\u60a8\u7b54\u5f97\u592a\u6162\u5566\uff0c\u548c\u65b0\u9009\u624b\u4e00\u8d77\u73a9\u5427");
            LinearLayout ll = (LinearLayout)dialogViewPlayerSlower.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewPlayerSlower.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewPlayerSlower.findViewById(R.id.dialog_button_one_button);
            button.setText("\u786e\u5b9a");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    resetPlayView();
                    startLiveMatchPersonStage(HanziHeroMatch.instance().getCurrentLiveMatchID(), HanziHeroMatch.instance().getCurrentPersonID());
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPlayView();
                    startLiveMatchPersonStage(HanziHeroMatch.instance().getCurrentLiveMatchID(), HanziHeroMatch.instance().getCurrentPersonID());
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    resetPlayView();
                    unlockTouch();
                }
            });
        } else if (type == DIALOG_TYPE_SIDE_SELECTION) { // match direction selection
            dialogSideSelection = lf.inflate(R.layout.dialog_image_button_view, null);
            dialog.setContentView(dialogSideSelection);
            ImageView iv = (ImageView)dialogSideSelection.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_selection);
            TextView tv = (TextView)dialogSideSelection.findViewById(R.id.dialog_info_view);
            tv.setText("\u5411\u5de6\u8d70\uff1f\u5411\u53f3\u8d70\uff1f");
            LinearLayout ll = (LinearLayout)dialogSideSelection.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.VISIBLE);
            ll = (LinearLayout)dialogSideSelection.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.GONE);
            final MyImageAndTextButton matchDirectionSelectButtonLeft = (MyImageAndTextButton)dialogSideSelection.findViewById(R.id.dialog_button_group_item_1);
            matchDirectionSelectButtonLeft.setText("\u5de6");
            matchDirectionSelectButtonLeft.setTypeLeft();
            final MyImageAndTextButton matchDirectionSelectButtonRight = (MyImageAndTextButton)dialogSideSelection.findViewById(R.id.dialog_button_group_item_2);
            matchDirectionSelectButtonRight.setText("\u53f3");
            matchDirectionSelectButtonRight.setTypeRight();
            
            dialog.setCancelable(false);

            final Dialog temp = dialog;
            matchDirectionSelectButtonLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStage != null) {
                        currentStage.setDirection(HanziStage.DIR_TO_LEFT); // left
                        dismissChargeTipDialog();
                        temp.dismiss();
                        unlockTouch();
                    }
                }

            });
            matchDirectionSelectButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentStage != null) {
                        currentStage.setDirection(HanziStage.DIR_TO_RIGHT); // right

                        dismissChargeTipDialog();
                        temp.dismiss();
                        unlockTouch();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (currentStage != null) {
                        // no direction chosen yet
                        if (currentStage.getDirection() == HanziStage.DIR_TO_DOWN) {
                            currentStage.randomDirection();
                        }
                        currentStage.clearWaittingFlag();
                        Message msg = new Message();
                        msg.what = MSG_DIR_DIALOG_CLOSE;
                        msg.obj = false;
                        viewChangingHandler.sendMessage(msg);
                        if (currentPlayMode == PLAY_MODE_LIVE_MATCH) {
                            SharedPreferences sp = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
                            editor.commit();
                        }
                        unlockTouch();
                    }
                }

            });
                        
        } else if (type == DIALOG_TYPE_ROUND_FAILED) { // stage failed
        	if (currentPlayMode == PLAY_MODE_ONE_PRON_MULTI_CHAR) {
                dialogViewRoundFailed = lf.inflate(R.layout.dialog_view_one_pron_multi_char_mode_fail, null);
                dialog.setContentView(dialogViewRoundFailed);
                
                TextView points_tv = (TextView)dialogViewRoundFailed.findViewById(R.id.iv_dialog_points);
                points_tv.setText(String.valueOf(curStagePoints));
                
                Button bt1 = (Button)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                Button bt2 = (Button)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u8fd4\u56de");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unlockTouch();
                        backToStageSelectView();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	endStage();
                    	resetStage();
                    	startStageTimer();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	backToStageSelectView();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	} else {
                dialogViewRoundFailed = lf.inflate(R.layout.dialog_view, null);
                dialog.setContentView(dialogViewRoundFailed);
                ImageView iv = (ImageView)dialogViewRoundFailed.findViewById(R.id.dialog_image_view);
                iv.setImageResource(R.drawable.dialog_icon_failed);
                TextView tv = (TextView)dialogViewRoundFailed.findViewById(R.id.dialog_info_view);
                tv.setText("\u672c\u8f6e\u5931\u8d25\uff0c\u52a0\u6cb9\u54e6~");
                LinearLayout ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_button_group);
                ll.setVisibility(View.VISIBLE);
                ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_one_button);
                ll.setVisibility(View.GONE);
                MyButton bt1 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                MyButton bt2 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u4e0b\u4e00\u5173");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                    		backToPersonSelectView();
                    	}
                        unlockTouch();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		scoreModeMapView.reset();
                            currentStage.reset();
                            startStage(currentStage.getId());
                            resetPlayView();
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                            scoreModeMapView.reset();
                            currentStage.reset();
                            startPersonStage(currentStage.getPhaseNumber(), currentStage.getId());
                            resetPlayView();
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		if (currentStage.getId() < stageAndScoresListScoreMode.size() - 1) {
                                startStage(currentStage.getId() + 1);
                                resetPlayView();
                            } else {
                                backToScoreModeView();
                            }
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                    		if (currentStage.getId() < phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                                startPersonStage(currentStage.getPhaseNumber(), currentStage.getId() + 1);
                            } else {
                            	backToPersonSelectView();
                            }
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	}
        } else if (type == DIALOG_TYPE_ROUND_SUCCEED) { // stage succeeded
        	if (currentPlayMode == PLAY_MODE_ONE_PRON_MULTI_CHAR) {
                dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view_one_pron_multi_char_mode_succeed, null);
                dialog.setContentView(dialogViewRoundSucceed);
                ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_dialog_title);
                iv.setImageResource(R.drawable.dialog_icon_stage_passed);
                
                ImageView iv_s1 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star1);
                ImageView iv_s2 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star2);
                ImageView iv_s3 = (ImageView)dialogViewRoundSucceed.findViewById(R.id.id_iv_star3);
                int ratingStarCount = currentOnePronMultiCharModeStage.getCurRating();
                if (ratingStarCount >= 1) {
                	iv_s1.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                }
                if (ratingStarCount >= 2) {
                	iv_s2.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                }
                if (ratingStarCount >= 3) {
                	iv_s3.setImageResource(R.drawable.stage_end_succeed_dialog_star);
                	iv.setImageResource(R.drawable.dialog_icon_stage_passed_perfect);
                }

                
                TextView points_tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.tv_dialog_points);
                points_tv.setText(String.valueOf(curStagePoints));

                Button bt1 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u518d\u8bd5\u4e00\u6b21");
                Button bt2 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u8fd4\u56de");
                Button bt3 = (Button)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_3);
                bt3.setText("\u4e0b\u4e00\u5173");
                
                // 最后一关不显示"下一关"
                if (currentOnePronMultiCharModeStage.get_id() == MAP_COUNT * STAGE_NUMBER_PER_MAP) {
                	bt3.setVisibility(View.GONE);
                } else {
                	bt3.setVisibility(View.VISIBLE);
                }

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unlockTouch();
                        backToStageSelectView();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	endStage();
                    	resetStage();
                    	startStageTimer();
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        temp.dismiss();
                        unlockTouch();
                        backToStageSelectView();
                    }
                });
                bt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	temp.dismiss();
                        unlockTouch();
                    	goToNextStage();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	} else {
                dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view, null);
                dialog.setContentView(dialogViewRoundSucceed);
                ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.dialog_image_view);
                iv.setImageResource(R.drawable.dialog_icon_succeed);
                TextView tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.dialog_info_view);
                tv.setText("\u606d\u559c\u60a8\uff0c\u672c\u8f6e\u6210\u529f\uff01");
                LinearLayout ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group);
                ll.setVisibility(View.VISIBLE);
                ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_one_button);
                ll.setVisibility(View.GONE);
                MyButton bt1 = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_1);
                bt1.setText("\u8fd4\u56de");
                MyButton bt2 = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group_item_2);
                bt2.setText("\u4e0b\u4e00\u5173");

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                    		backToPersonSelectView();
                    	}
                        unlockTouch();
                    }
                });

                final Dialog temp = dialog;
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		backToScoreModeView();
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                    		backToPersonSelectView();
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                bt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (currentPlayMode == PLAY_MODE_SCORE) {
                    		if (currentStage.getId() < stageAndScoresListScoreMode.size() - 1) {
                                startStage(currentStage.getId() + 1);
                                resetPlayView();
                            } else {
                                backToScoreModeView();
                            }
                    	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                    		if (currentStage.getId() < phaseListQuestionPassedMode.get(currentStage.getPhaseNumber()).getCountInPassedMode() - 1) {
                                startPersonStage(currentStage.getPhaseNumber(), currentStage.getId() + 1);
                            } else {
                            	backToPersonSelectView();
                            }
                    	}
                        temp.dismiss();
                        unlockTouch();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        unlockTouch();
                    }
                });
        	}
        } else if (type == DIALOG_TYPE_MATCH_WAITTING_NEXT_PERSON) { // waiting for next person
            dialogViewMatchWaittingNextPerson = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchWaittingNextPerson);
            ImageView iv = (ImageView)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_waitting);
            TextView tv = (TextView)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_info_view);
            tv.setText("\u52a0\u8f7d\u65b0\u9009\u624b\u9898\u5e93...");
            LinearLayout ll = (LinearLayout)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchWaittingNextPerson.findViewById(R.id.dialog_button_one_button);
            button.setText("\u4e0d\u7b49\u4e86");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    backToPhaseSelectView();
                    HanziHeroMatch.instance().cancelWaittingView();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HanziHeroMatch.instance().cancelWaittingView();
                    temp.dismiss();
                    backToPhaseSelectView();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == DIALOG_TYPE_MATCH_DONE_PLAYER_FIRST) { // player finished all questions
            dialogViewMatchDonePlayerFirst = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchDonePlayerFirst);
            ImageView iv = (ImageView)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_done);
            TextView tv = (TextView)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_info_view);
            tv.setText("\u60a8\u5df2\u5b8c\u6210\u6240\u6709\u9898\u76ee\uff01\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\uff01");
            LinearLayout ll = (LinearLayout)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchDonePlayerFirst.findViewById(R.id.dialog_button_one_button);
            button.setText("\u8fd4\u56de");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == DIALOG_TYPE_MATCH_DONE_BEFORE_PLAYER) { // match is over
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogViewMatchDoneBeforePlayer = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewMatchDoneBeforePlayer);
            ImageView iv = (ImageView)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_match_over);
            TextView tv = (TextView)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_info_view);
            tv.setText("\u672c\u671f\u6d3b\u52a8\u5df2\u7ed3\u675f\u3002\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\uff01");
            LinearLayout ll = (LinearLayout)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            final MyButton button = (MyButton)dialogViewMatchDoneBeforePlayer.findViewById(R.id.dialog_button_one_button);
            button.setText("\u8fd4\u56de");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goBack();
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });
        } else if (type == DIALOG_TYPE_ROUND_FAILED_IN_LAST_GAME) { // last stage failed
            dialogViewRoundFailed = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewRoundFailed);
            ImageView iv = (ImageView)dialogViewRoundFailed.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_failed);
            TextView tv = (TextView)dialogViewRoundFailed.findViewById(R.id.dialog_info_view);
            tv.setText("\u672c\u8f6e\u5931\u8d25\uff0c\u52a0\u6cb9\u54e6~");
            LinearLayout ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.VISIBLE);
            ll = (LinearLayout)dialogViewRoundFailed.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.GONE);
            MyButton bt1 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_1);
            bt1.setText("\u518d\u8bd5\u4e00\u6b21");
            MyButton bt2 = (MyButton)dialogViewRoundFailed.findViewById(R.id.dialog_button_group_item_2);
            bt2.setText("\u8fd4\u56de\u5217\u8868");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	if (currentPlayMode == PLAY_MODE_SCORE) {
                		backToScoreModeView();
                	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                		backToPersonSelectView();
                	}
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == PLAY_MODE_SCORE) {
                		scoreModeMapView.reset();
                        currentStage.reset();
                        startStage(currentStage.getId());
                        resetPlayView();
                	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                        scoreModeMapView.reset();
                        currentStage.reset();
                        startPersonStage(currentStage.getPhaseNumber(), currentStage.getId());
                        resetPlayView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == PLAY_MODE_SCORE) {
                		backToScoreModeView();
                	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                		backToPersonSelectView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });        	
        } else if (type == DIALOG_TYPE_ROUND_SUCCEED_IN_LAST_GAME) { // last stage succeeded
            dialogViewRoundSucceed = lf.inflate(R.layout.dialog_view, null);
            dialog.setContentView(dialogViewRoundSucceed);
            ImageView iv = (ImageView)dialogViewRoundSucceed.findViewById(R.id.dialog_image_view);
            iv.setImageResource(R.drawable.dialog_icon_succeed);
            TextView tv = (TextView)dialogViewRoundSucceed.findViewById(R.id.dialog_info_view);
            tv.setText("\u606d\u559c\u60a8\uff0c\u672c\u8f6e\u6210\u529f\uff01");
            LinearLayout ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_button_group);
            ll.setVisibility(View.GONE);
            ll = (LinearLayout)dialogViewRoundSucceed.findViewById(R.id.dialog_one_button);
            ll.setVisibility(View.VISIBLE);
            MyButton bt = (MyButton)dialogViewRoundSucceed.findViewById(R.id.dialog_button_one_button);
            bt.setText("\u8fd4\u56de\u5217\u8868");

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                	if (currentPlayMode == PLAY_MODE_SCORE) {
                		backToScoreModeView();
                	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                		backToPersonSelectView();
                	}
                    unlockTouch();
                }
            });

            final Dialog temp = dialog;
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (currentPlayMode == PLAY_MODE_SCORE) {
                		backToScoreModeView();
                	} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                		backToPersonSelectView();
                	}
                    temp.dismiss();
                    unlockTouch();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    unlockTouch();
                }
            });        	
        }
        
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        switch (currentPlayMode) {
		case PLAY_MODE_SCORE:
	        lp.width = (int) (screenWidth * 0.5416667f);//dialog的宽度
	        lp.height = (int) (screenWidth * 0.5416667f);
			break;
		case PLAY_MODE_ONE_PRON_MULTI_CHAR:
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			break;
		default:
			break;
		}
        lp.alpha = 1.0f; // 透明度
        window.setAttributes(lp);
    }
	
	private void setStageGrid(){
		pageCount = (int) Math.ceil(GridViewAdapterStageInScoreMode.mData.size() / PAGE_SIZE_SCORE_MODE);
		if(scoreStageItemGridView != null || curPageInScoreMode != null)
			curPageInScoreMode.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			
			scoreStageItemGridView = new GridView(this);
			GridViewAdapterStageInScoreMode gvAdapter = new GridViewAdapterStageInScoreMode(this, GridViewAdapterStageInScoreMode.mData, i);
			gvAdapter.gridView = scoreStageItemGridView;
			scoreStageItemGridView.setAdapter(gvAdapter);
			scoreStageItemGridView.setNumColumns(3);
			scoreStageItemGridView.setHorizontalSpacing(5);
			scoreStageItemGridView.setVerticalSpacing(5);
			curPageInScoreMode.addView(scoreStageItemGridView); 
		}		
	}

	private void setQuestionPassedGrid(){
		pageCount = (int) Math.ceil(GridViewAdapterPhase.mData.size() / PAGE_SIZE_QUESTION_PASSED);
		if(questionPassedItemGridView != null || curPageInQuestionPassed != null)
			curPageInQuestionPassed.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			
			questionPassedItemGridView = new GridView(this);
			GridViewAdapterPhase gvAdapter = new GridViewAdapterPhase(this, GridViewAdapterPhase.mData, i);
			gvAdapter.gridView = questionPassedItemGridView;
			questionPassedItemGridView.setAdapter(gvAdapter);
			questionPassedItemGridView.setNumColumns(3);
			questionPassedItemGridView.setHorizontalSpacing(5);
			questionPassedItemGridView.setVerticalSpacing(5);
			curPageInQuestionPassed.addView(questionPassedItemGridView); 
		}
		if(curPageInQuestionPassed.getCurScreen() >= pageCount)
			curPageInQuestionPassed.setCurScreen(0);

	}

	private void setQuestionPassedPersonGrid(){
		pageCount = (int) Math.ceil(GridViewAdapterPerson.mData.size() / PAGE_SIZE_QUESTION_PASSED_PERSON);
		if(questionPassedPersonItemGridView != null || curPageInQuestionPassedPerson != null)
			curPageInQuestionPassedPerson.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			questionPassedPersonItemGridView = new GridView(this);
			GridViewAdapterPerson gvAdapter = new GridViewAdapterPerson(this, GridViewAdapterPerson.mData, i);
			gvAdapter.gridView = questionPassedPersonItemGridView;
			questionPassedPersonItemGridView.setAdapter(gvAdapter);
			questionPassedPersonItemGridView.setNumColumns(1);
			questionPassedPersonItemGridView.setHorizontalSpacing(5);
			questionPassedPersonItemGridView.setVerticalSpacing(5);
			curPageInQuestionPassedPerson.addView(questionPassedPersonItemGridView); 
		}		
	}
	
	/**
	 * whether the score counts as perfect
	 */
	public boolean isPerfect(int score){	
		if(score >= 800)
			return true;
		return false;
	}
	
	public static boolean isMatch(){		
		return (currentPlayMode == PLAY_MODE_LIVE_MATCH);
	}
	
	private void inflateStageViews(){
		curPageInScoreMode = (ScrollLayout)scoreStageSelectView.findViewById(R.id.stage_score_scr);
		layoutBottomInScoreMode = (LinearLayout)scoreStageSelectView.findViewById(R.id.layout_scr_bottom);		
	}
	
	private void inflateQuestionPassedViews(){
		curPageInQuestionPassed = (ScrollLayout)questionPassedPhaseSelectView.findViewById(R.id.question_passed_scr);
		layoutBottomInQuestionPassed = (LinearLayout)questionPassedPhaseSelectView.findViewById(R.id.layout_scr_bottom);		
	}
	
	private void inflateQuestionPassedPersonViews(){
		curPageInQuestionPassedPerson = (ScrollLayout)questionPassedPersonSelectView.findViewById(R.id.question_passed_person_scr);
		layoutBottomInQuestionPassedPerson = (LinearLayout)questionPassedPersonSelectView.findViewById(R.id.layout_scr_bottom);		
	}
		
	public void updateScoreModeStageList(int position){
		//update database
		DBManager.instance().update(stageAndScoresListScoreMode, position);
		
		//update grid
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("stageNumber", stageAndScoresListScoreMode.get(position).stageNumber);
		item.put("stageScore", stageAndScoresListScoreMode.get(position).stageScore);
		
		GridViewAdapterStageInScoreMode.mData.set(position, item);
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" +computeScoreModeTotalScore());
		int page = position/12;
		GridView gridView = (GridView)curPageInScoreMode.getChildAt(page);
		GridViewAdapterStageInScoreMode gvAdapter = (GridViewAdapterStageInScoreMode)gridView.getAdapter();
		gvAdapter.update(position, item);
	}
		
	private boolean initQuestionPassedPhaseList(){
		
		if(HanziHeroMatch.instance().isTimeInit()	){
			if(adapterPhase == null)
					adapterPhase = new GridViewAdapterPhase(this);
			questionPassedItemGridView.setAdapter(adapterPhase);
			adapterPhase.gridView = questionPassedItemGridView;
			
			//load phase list
			if(DataLoader.isNeedReloadData(PLAY_MODE_QUESTION_PASSED)){
				phaseListQuestionPassedMode.clear();
				DBManager.instance().alterTable("passed_match_mode_stage");
				DBManager.instance().queryQuestionPassed(phaseListQuestionPassedMode, HanziHeroMatch.instance().getCurrentLiveMatchID());
				
			}
			//clear old data
			GridViewAdapterPhase.mData.clear();	
			//add new data
			for(int i=0; i< phaseListQuestionPassedMode.size(); i++){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("stageNumber", phaseListQuestionPassedMode.get(i).id);	
				item.put("stageScore", phaseListQuestionPassedMode.get(i).totalScoreInPassedMode);	
				GridViewAdapterPhase.mData.add(item);
			}
					
			int totalScore = computeQuestionPassedModeTotalScore();
			questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
			
			//set grid
			setQuestionPassedGrid();
			curPageInQuestionPassed.setPageListener(new ScrollLayout.PageListener() {
				
				@Override
				public void page(int page) {				
					setCurPage(page, layoutBottomInQuestionPassed);
				}
			});
			
			return true;
		}
		
		return false;
	}	
	private void initLiveMatchPhaseList(){
		if(adapterPhase == null)
			adapterPhase = new GridViewAdapterPhase(this);

		questionPassedItemGridView.setAdapter(adapterPhase);
		adapterPhase.gridView = questionPassedItemGridView;
		
		//load phase list
		if(DataLoader.isNeedReloadData(PLAY_MODE_LIVE_MATCH)	){
			phaseListLiveMatchMode.clear();
			DBManager.instance().alterTable("passed_match_mode_stage");
			DBManager.instance().queryQuestionPassed(phaseListLiveMatchMode);
			
		}

		//clear old data
		GridViewAdapterPhase.mData.clear();	
		//add new data
		for(int i=0; i< phaseListLiveMatchMode.size(); i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", phaseListLiveMatchMode.get(i).id);	
			item.put("stageScore", phaseListLiveMatchMode.get(i).totalScoreInLiveMatchMode);	
			GridViewAdapterPhase.mData.add(item);
		}
				
		int totalScore = computeLiveMatchModeTotalScore();
		questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
		
		//set grid
		setQuestionPassedGrid();
		
		curPageInQuestionPassed.setPageListener(new ScrollLayout.PageListener() {			
			@Override
			public void page(int page) {			
				setCurPage(page, layoutBottomInQuestionPassed);
			}
		});
	}	
	
	public void initPhaseListLite(boolean isMatchMode){
		// The match flag decides which phase list, the one mData was filled from, is shown.
		List<Phase> phaseList = isMatchMode ? phaseListLiveMatchMode : phaseListQuestionPassedMode;
		for (int i = 0; i < phaseList.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", phaseList.get(i).id);
			if(isMatchMode)
				item.put("stageScore", phaseList.get(i).totalScoreInLiveMatchMode);
			else
				item.put("stageScore", phaseList.get(i).totalScoreInPassedMode);
			GridViewAdapterPhase.mData.set(i, item);
		}
		
			
		for (int i = 0; i < curPageInQuestionPassed.getChildCount(); i++) {

			GridView gridView = (GridView)curPageInQuestionPassed.getChildAt(i);
			GridViewAdapterPhase gvAdapter = (GridViewAdapterPhase)gridView.getAdapter();
			gvAdapter.updateData(i);
		}
		
		int totalScore = 0;
		if(isMatchMode)
			totalScore = computeLiveMatchModeTotalScore();
		else
			totalScore = computeQuestionPassedModeTotalScore();
		questionPassedPhaseTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
	
	}
	public void initScoreModeLite(){
		for (int i = 0; i < stageAndScoresListScoreMode.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", stageAndScoresListScoreMode.get(i).stageNumber);
			item.put("stageScore", stageAndScoresListScoreMode.get(i).stageScore);
			GridViewAdapterStageInScoreMode.mData.set(i, item);
		}
		
		for (int i = 0; i < curPageInScoreMode.getChildCount(); i++) {

			GridView gridView = (GridView)curPageInScoreMode.getChildAt(i);
			GridViewAdapterStageInScoreMode gvAdapter = (GridViewAdapterStageInScoreMode)gridView.getAdapter();
			gvAdapter.updateData(i);
		}
		
		int totalScore = computeScoreModeTotalScore();
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
	}
	
	public void initQuestionPassedPersonList(int phaseNumber){
		if(adapterPerson == null)
			adapterPerson = new GridViewAdapterPerson(this);
		questionPassedPersonItemGridView.setAdapter(adapterPerson);
		adapterPerson.gridView = questionPassedPersonItemGridView;
		//add new data
		Phase target = phaseListQuestionPassedMode.get(phaseNumber);
		GridViewAdapterPerson.mData.clear();	
		for(int i=0; i< target.getCountInPassedMode(); i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", target.getStageAndScoreInPassedMode(i).stageNumber);	
			item.put("stageScore", target.getStageAndScoreInPassedMode(i).stageScore);
			item.put("phaseNumber", phaseNumber);
			GridViewAdapterPerson.mData.add(item);
		}
		questionPassedPersonTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + target.totalScoreInPassedMode);
		
		PhaseButton phaseBtn = ((PhaseButton)questionPassedPersonSelectView.findViewById(R.id.phase_button_in_question_person));
		phaseBtn.setStageNumber(phaseNumber+1);
		phaseBtn.configBounds();
		
		TextView phaseScore = (TextView)questionPassedPersonSelectView.findViewById(R.id.question_passed_person_title_score_text);
		phaseScore.setText("\u79ef\u5206:" + target.totalScoreInPassedMode);	
		
		setQuestionPassedPersonGrid();
		curPageInQuestionPassedPerson.setPageListener(new ScrollLayout.PageListener() {
			
			@Override
			public void page(int page) {
				
				setCurPage(page, layoutBottomInQuestionPassedPerson);
			}
		});
	}
	
	private void initScoreModeStageList(){
		if(adapterInScoreMode==null)
			adapterInScoreMode = new GridViewAdapterStageInScoreMode(this);
		scoreStageItemGridView.setAdapter(adapterInScoreMode);
		adapterInScoreMode.gridView = scoreStageItemGridView;
		
		//load stage list
		if(DataLoader.isNeedReloadData(PLAY_MODE_SCORE)){
			stageAndScoresListScoreMode.clear();
			DBManager.instance().alterTable("score_mode_stage");
			DBManager.instance().query(stageAndScoresListScoreMode);
		}
		//clear old data
		GridViewAdapterStageInScoreMode.mData.clear();	
		//add new data
		for (int i = 0; i < stageAndScoresListScoreMode.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("stageNumber", stageAndScoresListScoreMode.get(i).stageNumber);
			item.put("stageScore", stageAndScoresListScoreMode.get(i).stageScore);
			GridViewAdapterStageInScoreMode.mData.add(item);
		}
		
		int totalScore = computeScoreModeTotalScore();
		scoreStageTotalScoreView.setText("\u7d2f\u8ba1\u79ef\u5206\uff1a" + totalScore);
		
		//set grid
		setStageGrid();
		
		curPageInScoreMode.setPageListener(new ScrollLayout.PageListener() {			
			@Override
			public void page(int page) {
				setCurPage(page, layoutBottomInScoreMode);
			}
		});
		
	}
	
	/************** paging for the grid view ******************/
	/** initialization of pagination */
	private void createStagePageNumber(LinearLayout layout, int pages) {
		layout.removeAllViews();
		for (int i = 0; i < pages; i++) {
			imgCur = new ImageView(HanziHeroActivity.this);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.leftMargin = 4;
			mLayoutParams.rightMargin = 4;
			mLayoutParams.bottomMargin = 4;

			imgCur.setLayoutParams(mLayoutParams);

			if (imgCur.getId() == 0) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			layout.addView(imgCur);
		}
	}

	/** Change current point of the pagination */
	public void setCurPage(int cur, LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			imgCur = (ImageView) layout.getChildAt(i);
			imgCur.setBackgroundResource((i == cur) ? R.drawable.bg_img_item_true
					:R.drawable.bg_img_item);
		}
	}
	// 初始化事件监听器
	private void initOnClickListener() {
		buttonOnePronMultiCharMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!HciCloudController.instance().isCapabilityOk()) {
					loadingHandler.sendEmptyMessage(MSG_HCI_CLOUD_INIT_FAILED);
				} else if (isMissingDic) {
					viewChangingHandler.sendEmptyMessage(MSG_HCI_CLOUD_HWR_MISSING_DIC);
				} else {
					isInHall = false;
					viewChangingHandler.sendEmptyMessage(MSG_CLEAR_STORED_WINDOWS);
					currentPlayMode = PLAY_MODE_ONE_PRON_MULTI_CHAR;
					Message msg = new Message();
					msg.what = MSG_SET_CONTENT_VIEW_CALL_METHOD;
					msg.obj = onePronMultiCharModeStageSelectView;
					viewChangingHandler.sendMessage(msg);
					tvName.setText(getResources().getString(R.string.name) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							trimUserName(userInfo.userName));
					tvPoints.setText(getResources().getString(R.string.points) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							String.valueOf(totalPointsOfOnePronMultiCharMode));
					int userLevelIndex = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
					tvLevel.setText(getResources().getString(R.string.level) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							userLevelName.get(userLevelIndex));
					tvCorrectRatio.setText(getResources().getString(R.string.correct_ratio) + 
							getResources().getString(R.string.sign_chinese_colon) + 
							userInfo.calculateCorrectRatio());
					ivHead.setImageResource(HEAD_DRAWABLE_ID[userLevelIndex]);
					tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));
					cbButtonSkipPlot.setImageResource(isSkipPlot ? R.drawable.checkbox_checked : 
						R.drawable.checkbox_normal);
					refreshMapData();
				}
			}
		});
		buttonScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isScoreModeUnlocked) {
					goToScoreMode();
				} else {
					new AlertDialog.Builder(context).setMessage(ChargePoints.
							CHARGING_POINTS_TEXT[2]).setPositiveButton(
							R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									GameInterface.doBilling(HanziHeroActivity.this, true, false,
											ChargePoints.CHARGING_POINTS_BILLING_INDEX[2], "",
											billingCallback);
								}
							}).setNegativeButton(R.string.cancel, null).create().show();
				}
			}
		});
		buttonBackToMainMenuInScoreMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		buttonBackToMainMenuInQuestionPassed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		buttonBackToMainMenuInQuestionPassedPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToPhaseSelectView();
			}
		});
		buttonGotoWeb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GameInterface.viewMoreGames(HanziHeroActivity.this);
			}
		});
		buttonSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSettingView();
			}
		});
		buttonBaoMing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToSendEmailView();
			}
		});
	}

	// 获得SD卡剩余空间
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(path.getPath());
			// 获取单个数据块的大小(Byte)
			long blockSize = sf.getBlockSize();
			// 空闲的数据块的数量
			long freeBlocks = sf.getAvailableBlocks();
			// 返回SD卡空闲大小
			return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
		} catch (Exception e) {
			return 0;
		}
	}
	
	public void openShareView() {
	    popupWindowShare.showAtLocation(currentView, Gravity.CENTER, 0, 0); 
	    isGamePaused = true;
	    isDoingSharing = true;
	}
	
	public void closeShareView() {
		popupWindowShare.dismiss();
		isGamePaused = false;
		isDoingSharing = false;
	}

	// 跳转到网页
	private void gotoWeb(String url) {
		if (TextUtils.isEmpty(url)) {
			viewChangingHandler.sendEmptyMessage(MSG_RECOMMEND_NULL);
		} else {
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} catch (Exception e) {
				JTLog.e("HanziHeroActivity", "No browsers");
			}
		}
	}

	// 截图并通知分享界面
	private void screenShot() {
		if (isCanScreenShot) {
			// 如果SD卡空间不足1MB，不能截屏
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& getSDFreeSize() > 1) {
				viewChangingHandler.sendEmptyMessage(MSG_SCREEN_SHOT_BEGIN);
				ScreenShot.shoot(this);
				isCanScreenShot = false;
			} else {
				loadingHandler.sendEmptyMessage(MSG_SDCARD_UNMOUNTED);
			}
		}		
	}

	//弹出更新文本框
	private void showUpdateDialog(String msgStr) {
		isCancelDialog = false;
		final Context mContext = context;
		View v = View.inflate(mContext, R.layout.update_dialog_view, null);
		TextView msg = (TextView) v.findViewById(R.id.update_msg);
		if (!TextUtils.isEmpty(msgStr)) {
			msg.setText(msgStr);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				JTLog.i("HanziHeroActivity", "更新");
				isCancelDialog = true;
				UpdateCheck.instance(mContext).directDownLoad();
			}
		});
		
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getSharedPreferences(
						"VoiceDDZ_Update_Interval", MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putLong("VoiceDDZ_Update_Next_Time", (System.currentTimeMillis() + 
						UpdateCheck.instance(mContext).getUpdateInterval()));
				edit.commit();
				
				UpdateCheck.instance(mContext).deleteInputStream();
				JTLog.i("HanziHeroActivity", "暂不更新");
			}
		});
		builder.setView(v);
		updateAlertDialog = builder.create();
		updateAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		updateAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!isCancelDialog) {
					SharedPreferences sp = getSharedPreferences(
							"VoiceDDZ_Update_Interval", MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putLong("VoiceDDZ_Update_Next_Time", (System.currentTimeMillis() + 
							UpdateCheck.instance(mContext).getUpdateInterval()));
					edit.commit();
					
					UpdateCheck.instance(mContext).deleteInputStream();
					JTLog.i("HanziHeroActivity", "返回 - 暂不更新");
				}
			}
		});
		updateAlertDialog.show();
	}

	// 计费启动和停止
	private void setDoingChargeFlags(boolean isOn) {
		isDoingCharge = isOn;
		isGamePaused = isOn;
	}

    private void goToPlayView() {


        if (playView == null) {
            playView = layoutInflater.inflate(R.layout.play_view, null);

            ivNextStageUnlocked = new ImageView(this);
            ivNextStageUnlocked.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ivNextStageUnlocked.setImageResource(R.drawable.next_stage_unlocked);

            buttonGetAnswer = (MyImageButton) playView.findViewById(R.id.button_get_answer);
            buttonGetAnswer.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    setDoingChargeFlags(true);
                    if (curStageBuyAnswerTimes < 4) {
                        GameInterface.doBilling(HanziHeroActivity.this, true,
                                true,
                                ChargePoints.CHARGING_POINTS_BILLING_INDEX[1], "",
                                billingCallback);
                    } else {
                        mTipDialog = new AlertDialog.Builder(HanziHeroActivity.this)
                                .setMessage("每关只能使用4次”提示“，自己加油哦~")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        setDoingChargeFlags(false);
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        setDoingChargeFlags(false);
                                    }
                                }).create();
                        mTipDialog.setCanceledOnTouchOutside(false);
                        mTipDialog.show();
                    }

                }
            });
            buttonShareTo = (MyImageButton) playView.findViewById(R.id.button_share_to);
            buttonShareTo.setVisibility(View.INVISIBLE);
            buttonShareTo.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    if (!isLockTouch()) { // 判断是否锁定
                        if (!Tools.isNetworkConnected(HanziHeroActivity.this)) {
                            showShortToast("网络未连接");
                        } else {
                            openShareView();
                        }
                    }
                }
            });

            btnNextStage = (ImageButton) playView.findViewById(R.id.id_btn_next_stage);
            btnNextStage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean isNextStageUnlocked = true;

                    if (userInfo.userProgress < currentOnePronMultiCharModeStage.get_id()) {
                        // 至少找到4个字才可以进入下一关
                        if (currentOnePronMultiCharModeStage.getWrittenCharacters().size() < 4) {
                            isNextStageUnlocked = false;
                            showShortToast("至少获得一星才能前往下一关");
                        } else if (userInfo.userProgress == ((curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP - 1) && mapStarCount[curMapPageIndex] < STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP) {
                            // 判断是否到了地图的最大一页，地图最大一页处需要特殊处理
                            isNextStageUnlocked = false;
                            showShortToast("下一张地图还未解锁");
                        }
                    }

                    if (isNextStageUnlocked) {
                        onePronMultiCharModeStageFinished();
                        goToNextStage();
                    }

                }
            });
            viewCountdownTimer = playView.findViewById(R.id.id_layout_countdown_timer);

            tvRemainingTime = (TextView) playView.findViewById(R.id.id_tv_remaining_time);
            tvRemainingTime.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    if (curStageRemainingTime < 60) {// 还有加时的必要
                        setDoingChargeFlags(true);
                        if (curStageBuyAddTimeTimes < 3 && curStageBuyAddTimeTimes >= 0) {
                            GameInterface.doBilling(
                                    HanziHeroActivity.this, true, true,
                                    ChargePoints.CHARGING_POINTS_BILLING_INDEX[0], "",
                                    billingCallback);
                        } else {
                            mTipDialog = new AlertDialog.Builder(HanziHeroActivity.this)
                                    .setMessage("每关只能使用3次”加时“，自己加油哦~")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            setDoingChargeFlags(false);
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            setDoingChargeFlags(false);
                                        }
                                    }).create();
                            mTipDialog.setCanceledOnTouchOutside(false);
                            mTipDialog.show();

                        }
                    }
                }
            });

            ivClock = (ImageView) playView.findViewById(R.id.id_iv_clock);
            ivClock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvRemainingTime.performClick();
                }
            });

            TextView tvSeconds = (TextView) playView.findViewById(R.id.id_tv_seconds);
            tvSeconds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvRemainingTime.performClick();

                }
            });

            tvBonusTime = (TextView) playView.findViewById(R.id.id_tv_time_bonus);
            animTimeBonus = AnimationUtils.loadAnimation(this, R.anim.time_bonus_anim);

            viewRatingStars = playView.findViewById(R.id.id_layout_rating_stars);

            View layoutRead = playView.findViewById(R.id.id_layout_read);
            if (GameInterface.isMusicEnabled()) {
                layoutRead.setVisibility(View.VISIBLE);
            } else {
                layoutRead.setVisibility(View.GONE);
            }

            ivReadingAnim = (ImageView) playView.findViewById(R.id.id_iv_read_anim);
            animReading = (AnimationDrawable) ivReadingAnim.getDrawable();
            btnRead = (ImageButton) playView.findViewById(R.id.id_btn_read);

            final HciCloudTTSController ttsController;
            HciCloudTTSController.TtsListener listener = new HciCloudTTSController.TtsListener() {

                @Override
                public void ttsStart(String param) {
                    ivReadingAnim.setVisibility(View.VISIBLE);
                    animReading.start();
                }

                @Override
                public void ttsEnd(boolean isSuccess, String param) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            animReading.stop();
                            ivReadingAnim.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            };

            ttsController = HciCloudTTSController.getInstance();
            ttsController.setTtsListener(listener);

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ttsCap.isAllResourcesDownloaded()) {

                        if (!ttsController.isPlaying()) {
                            ttsController.play(currentOnePronMultiCharModeStage
                                    .getQuestion());
                        } else {
                            showShortToast("正在播报问题");
                        }
                    } else {
                        showShortToast("音库未下载，请在设置界面下载");
                    }
                }
            };

            btnRead.setOnClickListener(l);
            ivReadingAnim.setOnClickListener(l);

            ivStars = new ImageView[3];
            ivStars[0] = (ImageView) playView.findViewById(R.id.id_iv_star1);
            ivStars[1] = (ImageView) playView.findViewById(R.id.id_iv_star2);
            ivStars[2] = (ImageView) playView.findViewById(R.id.id_iv_star3);

            stageScore = (TextView) playView.findViewById(R.id.stage_score);
            stageButtonInPlayView = (StageButtonInPlayView) playView
                    .findViewById(R.id.stage_in_play_view);

            buttonBack = (MyButton) playView.findViewById(R.id.button_back_play);
            buttonBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isLockTouch()) {
                        if (currentPlayMode == PLAY_MODE_SCORE) {
                            backToScoreModeView();
                        } else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
                            backToPersonSelectView();
                        } else if (currentPlayMode == PLAY_MODE_ONE_PRON_MULTI_CHAR) {
                            onePronMultiCharModeStageFinished();
                            backToStageSelectView();
                        } else {
                            backToPhaseSelectView();
                        }
                    }
                }
            });

            buttonRewrite = (MyImageButton) playView.findViewById(R.id.button_rewrite);
            buttonRewrite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isCandidateViewShown()) {
                        clearCandidateView();
                        strokeView.clear();
                    }
                }
            });

            questionView = (QuestionInfoView) playView.findViewById(R.id.question);
            questionView.setActivity(this);

            strokeView = (StrokeView) playView.findViewById(R.id.strokeView);
            strokeView.setService(this);

            candidateView = (CandidateView) playView.findViewById(R.id.candidate_view);
            candidateView.init();

            candidateView.setActivity(this);
            candidateView.hide();
            candidateView.rewriteButton = buttonRewrite;

            scoreModeMapView = (ScoreModeMapView) playView
                    .findViewById(R.id.score_mode_map_view);
            scoreModeMapView.loadImage();

            onePronMultiCharModeMapView = (OnePronMultiCharModeMapView) playView.
                    findViewById(R.id.one_pron_multi_char_mode_map_view);
            onePronMultiCharModeMapView.loadImage();

        }

    }

    private void popupWordTips(String word) {


        if (mWordTipsPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.words_tips_popup_view, null);
            tvAnswer = (TextView) view.findViewById(R.id.words_tips_text);
            mWordTipsPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mWordTipsPopupWindow.setTouchable(true);
            mWordTipsPopupWindow.setOutsideTouchable(true);
        }

        tvAnswer.setText(word);
        mWordTipsPopupWindow.showAtLocation(strokeView, Gravity.CENTER, 0, 0);

        int showTime = 3000;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWordTipsPopupWindow != null && mWordTipsPopupWindow.isShowing()) {
                    mWordTipsPopupWindow.dismiss();
                }
            }
        }, showTime);
    }


    public void goToOnePronMultiCharModeStage() {
        goToPlayView();

        btnNextStage.setVisibility(View.VISIBLE); // 显示下一关按钮
        viewCountdownTimer.setVisibility(View.VISIBLE); // 显示倒计时
        viewRatingStars.setVisibility(View.VISIBLE); // 显示评级星星

        scoreModeMapView.setVisibility(View.GONE); // 隐藏积分模式地图
        onePronMultiCharModeMapView.setVisibility(View.VISIBLE); // 显示单音字多义词模式地图

        // 如果音库下载了就换按钮
        if (ttsCap.isAllResourcesDownloaded()) {
            btnRead.setImageResource(R.drawable.setting_button_icon_voice_lib_downloaded);
        } else {
            btnRead.setImageResource(R.drawable.setting_button_icon_voice_lib_not_downloaded);
        }

        // 如果是cpu不给力就去掉朗读按钮
        if (Tools.isCpuTooSlow()) {
            ivReadingAnim.setVisibility(View.GONE);
            btnRead.setVisibility(View.GONE);
        } else {
            btnRead.setVisibility(View.VISIBLE);
        }

        startOnePronMultiCharModeStage(currentOnePronMultiCharModeStage); // 开始关卡

        shareView.setOnItemSelectedListener(onOnePronMultiCharModeShareItemSelectedListener);

        pushView(playView);

    }

    private String getShareContentInRank() {
        return "汉字英雄 - 一起来玩吧！";
    }

    private String getShareContentInOnePronMultiCharMode() {
        String content = "汉字英雄 - 一起来玩吧！";
        if (currentOnePronMultiCharModeStage != null) {
            content = currentOnePronMultiCharModeStage.getQuestion();
            if (TextUtils.isEmpty(content)) {
                content = "汉字英雄 - 一起来玩吧！";
            }
        }
        return content;
    }

    private String getShareContentScoreMode() {
        String content = "汉字英雄 - 一起来玩吧！";

        HanziStage currentStage = getCurrentStage();
        if (currentStage != null) {
            HanziQuestion currentQuestion = currentStage.getCurrentQuestion();
            if (currentQuestion != null) {
                content = currentQuestion.getPriorityInfo();
                if (TextUtils.isEmpty(content)) {
                    content = "汉字英雄 - 一起来玩吧！";
                }
            }

        }

        return content;
    }


    private void startOnePronMultiCharModeStage(StageNode stage) {
        resetStage(); // 重置关卡信息
        resetPlayView(); // 重置play相关界面

        startStageTimer(); // 开始倒计时

        String question = stage.getQuestion();

        questionView.setQuestionInfo(question);

        onePronMultiCharModeMapView.startStage(stage);
        stageButtonInPlayView.setStageNumber(stage.get_id());

        stageButtonInPlayView.invalidate();
    }

    public void startStage(int stage) {

        goToPlayView();

        stageScore.setText("0");

        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
            isDoingCharge = false;
        }

        curStageBuyAnswerTimes = 0;

        // 不显示recite不显示的东西
        btnNextStage.setVisibility(View.GONE); // 隐藏下一关按钮
        viewCountdownTimer.setVisibility(View.GONE);
        tvBonusTime.setVisibility(View.GONE);
        tvBonusTime.clearAnimation();
        viewRatingStars.setVisibility(View.GONE); // 隐藏评级星星
        scoreModeMapView.setVisibility(View.VISIBLE); // 显示积分模式的地图
        onePronMultiCharModeMapView.setVisibility(View.GONE); // 隐藏单音字多义词模式的地图

        btnRead.setVisibility(View.GONE);

        currentStage = HanziStageMgr.instance().startStage(stage);

        HanziQuestion currentQuestion = currentStage.getQuesionByID(0);
        currentStage.setCurrentQuestion(currentQuestion);
        String question = currentQuestion.getInfo();
        questionView.setQuestionInfo(question);
        scoreModeMapView.startStage(currentStage);
        stageButtonInPlayView.setStageNumber(stage + 1);
        stageButtonInPlayView.invalidate();

        shareView.setOnItemSelectedListener(onScoreModeShareItemSelectedListener);

        if (currentView != playView) {
            pushView(playView);
        } else {
            playView.invalidate();
        }
    }


    public void startPersonStage(int phase, int stage) {

        stageScore.setText("0");

        currentStage = HanziStageMgr.instance().startPersonStage(phase, stage);
        currentStage.setPhaseNumber(phase);

        HanziQuestion currentQuestion = currentStage.getQuesionByID(0);
        currentStage.setCurrentQuestion(currentQuestion);
        String question = currentQuestion.getInfo();
        questionView.setQuestionInfo(question);
        scoreModeMapView.startStage(currentStage);
        stageButtonInPlayView.setStageNumber(stage + 1);
        pushView(playView);
    }

	public void startLiveMatchPersonStage(int phaseNumber, int stageNumber) {
		boolean startNewStage = false;

		final SharedPreferences sp = getSharedPreferences(
				"HanziHero_SP_Match_Data", MODE_PRIVATE);

		int startedID = sp.getInt("HanziHero_Key_Person_ID", -1);
		int startedPhaseID = sp.getInt("HanziHero_Key_Phase_ID", -1);
		int startedLevel = sp.getInt("HanziHero_Key_Level", -1);
		int startedDirection = sp.getInt("HanziHero_Key_Dir", 0);
		boolean isDoneMatch = sp.getBoolean("HanziHero_Key_Done_Person", false);

		if (startedID == -1 || startedID != stageNumber
				|| phaseNumber != startedPhaseID || startedLevel == -1) {
			startNewStage = true;
		}

		if (HanziStageMgr.instance().resumePersonStage(phaseNumber, startedID) == null
				|| HanziStageMgr.instance().resumePersonStage(phaseNumber, startedID).getQuestionByCurrentShown() == null) {
			startNewStage = true;
		}

		if (startNewStage) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("HanziHero_Key_Waitting_For_Selection", false);
			editor.commit();

			stageScore.setText("0");
			currentStage = HanziStageMgr.instance().startPersonStage(
					phaseNumber, stageNumber);
			currentStage.setPhaseNumber(phaseNumber);
			HanziQuestion firstQuestion = currentStage.getQuesionByID(0);

			currentStage.setCurrentQuestion(firstQuestion);

			String questionInfo = firstQuestion.getInfo();
			questionView.setQuestionInfo(questionInfo);

			scoreModeMapView.startStage(currentStage);

			editor.putBoolean("HanziHero_Key_Done_Person", false);
			editor.commit();
		} else {
			currentStage = HanziStageMgr.instance().resumePersonStage(
					phaseNumber, stageNumber);

			currentStage.setPhaseNumber(phaseNumber);

			HanziQuestion currentQuestion = currentStage
					.getQuestionByCurrentShown();
			if (currentQuestion != null) {
				int state = currentQuestion.getStateInLive();

				currentStage.setCurrentQuestion(currentQuestion);
				currentQuestion.setStateInLive(state);

				String questionInfo = currentQuestion.getInfo();
				questionView.setQuestionInfo(questionInfo);
			}

			currentStage.setLevel(startedLevel);
			currentStage.setDirection(startedDirection);

			scoreModeMapView.startStage(currentStage);

			if (isDoneMatch) {
				HanziHeroMatch.instance().waittingForNextPerson();
			}
		}

		int score = computeScore(currentStage, isMatch());
		stageScore.setText(String.valueOf(score));
		if (isMatch()) {
			stageScore.setText(phaseListLiveMatchMode.get(
					currentStage.getPhaseNumber()).totalScoreInLiveMatchMode);
		}

		stageButtonInPlayView.setStageNumber(phaseNumber + 1);
		pushView(playView);

		HanziHeroMatch.instance().inMatchGround();

		boolean isWaitting = sp.getBoolean(
				"HanziHero_Key_Waitting_For_Selection", false);
		if (isWaitting) {
			if (currentStage.getCurrentQuestion() != null) {
				currentStage.getCurrentQuestion().setStateInLive(HanziQuestion.STATE_WRONG_ANWSER);
			}

			currentStage.setWaittingFlag();
			currentStage.showWaittingDialog(false);

			lockTouch();
		}

		if (HanziHeroMatch.instance().isWaittingForDialogShowUp()) {
			lockTouch();
		}
	}

	private void stageChangeSilence(int nextStage) {
		if (currentStage != null) {
			int phaseNumber = currentStage.getPhaseNumber();
			int nextStageID = nextStage;
			int currentStageID = currentStage.getId();

			// set score to 0
			phaseListLiveMatchMode.get(phaseNumber)
					.getStageAndScoreInLiveMode(currentStageID).stageScore = 0;
			phaseListLiveMatchMode.get(phaseNumber).computeLiveTotalScore();

			HanziQuestionSet currentQuestionSet = currentStage
					.getHanziQuestionSet();
			int dir = currentStage.getDirection();
			int level = currentStage.getLevel();

			tempSet.clone(currentQuestionSet);
			tempQuestion.clone(currentStage.getCurrentQuestion());
			for (int i = 0; i < currentQuestionSet.getCount(); i++) {
				currentQuestionSet.getQuestionByID(i).setStateInLive(HanziQuestion.STATE_UNUSED);
			}

			List<Question> writingListIfTheStageOver = LocalQuestions
					.convertHanziQuestionSetToQuestionList(currentQuestionSet,
							phaseNumber, currentStageID);

			DBManager.instance().alterTable("passed_match_mode_stage");

			DBManager.instance().updateState(writingListIfTheStageOver, true);

			currentStage = HanziStageMgr.instance().startPersonStage(
					phaseNumber, nextStageID);

			currentStage.setPhaseNumber(phaseNumber);

			for (int i = 0; i < HanziQuestionSet.QUESTION_COUNT_PER_SET; i++) {
				int state = tempSet.getQuestionByID(i).getStateInLive();
				currentStage.getQuesionByID(i).setStateInLive(state);
			}

			HanziQuestion newCurrentQuestion = currentStage
					.getQuesionByID(tempQuestion.getId());

			currentStage.setCurrentQuestion(newCurrentQuestion);
			newCurrentQuestion.changeToFakeInfo(tempQuestion.getInfo(),
					tempQuestion.getAnwser());

			currentStage.setDirection(dir);
			currentStage.setLevel(level);

			String questionInfo = newCurrentQuestion.getPriorityInfo();
			questionView.setQuestionInfo(questionInfo);

			liveMatchQuestionOver();

			scoreModeMapView.startStage(currentStage);
		}
	}

	/**
	 * 分场景初始化问题信息
	 * 
	 * @param problemInfo 问题
	 * @param viewWidth 显示问题的宽度
	 * @param viewHeight 显示问题的高度
	 */
	public void initStageQuestionInfo(String problemInfo, int viewWidth,
			int viewHeight) {
		float fSize = Tools.getBiggestFontSizeToFillTheView(
				Tools.sp2px(HanziHeroActivity.this, 18.0F), problemInfo,
				viewWidth, viewHeight);
		fSize = Tools.px2sp(HanziHeroActivity.this, fSize);
		if (HanziHeroActivity.screenWidth == 240) {
			fSize = fSize + 1;
		}

		questionView.setTextSize(fSize);

		questionView.setText(problemInfo);
	}

	/**
	 * 初始化手写识别相关文件
	 * 
	 * @param rawId
	 * @param exportFileName
	 */
	private void copyDicToSdcard(int[] rawId, String exportFileName) {
		if (exportFileName == null) {
			return;
		}

		exportFileName = HWR_DIR_PATH + exportFileName;


		JTLog.i("Copy to SD Card", "Copy " + rawId.length + " data to "
				+ exportFileName);

		try {
			FileOutputStream fos = new FileOutputStream(exportFileName);
			InputStream is;
			int len = 0;
			byte[] buff = new byte[1024];

			for (int i = 0; i < rawId.length; i++) {
				is = getResources().openRawResource(rawId[i]);
				while ((len = is.read(buff)) > 0) {
					fos.write(buff, 0, len);
				}

				is.close();
			}

			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void commitAnwser(String anwser) {
		switch (currentPlayMode) {
		case PLAY_MODE_SCORE:
			int result = currentStage.getCurrentQuestion().commitAnwserAndReturnResult(
					anwser, isMatch());
			if (result == HanziQuestion.STATE_CORRECT_ANWSER) {
				showTopNotifyRightAnwser();
			} else {
				showTopNotifyWrongAnwser();
			}
			break;
		case PLAY_MODE_ONE_PRON_MULTI_CHAR:
			userInfo.userSubmitCount++;
			StageNode.AnswerResult answerResult = currentOnePronMultiCharModeStage.checkAnswer(anwser);
			String notifyStr;
			// Each AnswerResult has its case below. Any other value changes nothing except the
			// submit count.
			switch (answerResult) {
			case CORRECT:
				curStagePoints = currentOnePronMultiCharModeStage.getPoints();
				stageScore.setText(String.valueOf(curStagePoints));

				onePronMultiCharModeMapView.invalidate();

				notifyStr = "恭喜你答对了！";
				switch (currentOnePronMultiCharModeStage.getCurRating()) {
				case 1:
					ivStars[0].setImageResource(R.drawable.star_big_light);
					break;
				case 2:
					ivStars[1].setImageResource(R.drawable.star_big_light);
					break;
				case 3:
					ivStars[2].setImageResource(R.drawable.star_big_light);
					cancelStageTimer();
					onePronMultiCharModeStageFinished();
					showStageEndDialog();
					break;
				}

				if (currentOnePronMultiCharModeStage.getWrittenCharacters().size() == 4) {
					boolean showAnim = true;
					boolean unlockNextStage = true;
					
					if (currentOnePronMultiCharModeStage.get_id()  > userInfo.userProgress) {
						if (userInfo.userProgress == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP - 1) {
							if (mapStarCount[curMapPageIndex] < STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP) {
								unlockNextStage = false;
								showAnim = false;
							}
						}
					} else {
						showAnim = false;
						if (userInfo.userProgress == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP - 1) {
							if (mapStarCount[curMapPageIndex] < STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP) {
								unlockNextStage = false;
							}
						}
					}
					
					if (currentOnePronMultiCharModeStage.get_id() == MAP_COUNT * STAGE_NUMBER_PER_MAP) {
						showShortToast("恭喜你，已通关");

						showAnim = false;

						unlockNextStage = false;
					}

					if (unlockNextStage) {
						unlockNextStageIfNecessary();
					}

					if (showAnim) {
						final PopupWindow nextStageUnlockedPopupWindow = new PopupWindow(ivNextStageUnlocked, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						Tools.fixPopupWindow(nextStageUnlockedPopupWindow);
						nextStageUnlockedPopupWindow.setAnimationStyle(R.style.next_stage_unlocked_popwindow_anim_style);

						nextStageUnlockedPopupWindow.showAtLocation(
								currentView, Gravity.CENTER, 0, 0);
						
						isGamePaused = true;
						
						Timer nextStageUnlockedTimer = new Timer();
						nextStageUnlockedTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (!isDoingSharing) {
									isGamePaused = false;
								}
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										nextStageUnlockedPopupWindow.dismiss();
									}
								});
							}
						}, 1000);
					}
				}

				TxPopupWindowManager.instance().showNotifyCorrectPopupWindow(
						playView, notifyStr,
						currentOnePronMultiCharModeStage.getWrittenCharacters()
								.size());

				curStageRemainingTime += 5;
				tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
				tvBonusTime.setText("+ 5 秒");
				tvBonusTime.setVisibility(View.VISIBLE);
				tvBonusTime.startAnimation(animTimeBonus);

				clearCandidateView();
				strokeView.clear();
				break;
			case WRONG:
				notifyStr = "答错了，还有机会，加油！";

				TxPopupWindowManager.instance().showNotifyWrongPopupWindow(
						playView, notifyStr);

				playView.invalidate();

				clearCandidateView();
				strokeView.clear();

				userInfo.userWrongCount++;
				break;
			case REPEATED:
				notifyStr = "重复了，还有机会，加油！";

				TxPopupWindowManager.instance().showNotifyWrongPopupWindow(
						playView, notifyStr);

				playView.invalidate();

				clearCandidateView();
				strokeView.clear();

				userInfo.userWrongCount++;
				break;
			}
			break;
		}
	}

	/**
	 * 开启汉字识别
	 */
	public void startRecog() {
		short[] strokeData = StrokeMgr.instance().getStroke();
		int strokeCount = StrokeMgr.instance().getStrokeCount();

		HciCloudHWRController.instance().recog(strokeData, strokeCount);

		JTLog.i("HanziHeroActivity", "--jtFW_Recognize--");

		List<String> outList = HciCloudHWRController.instance().getRecogRet();

		if (outList == null || outList.size() == 0) {
			candidateView.show();
			return;
		}

		char[] array = new char[outList.size()];
		for (int i = 0; i < outList.size(); i++) {
			String stringItem = outList.get(i);
			array[i] = stringItem.charAt(0);
		}

		candidateView.setResult(array);
		candidateView.show();
	}

	public HanziStage getCurrentStage() {
		return currentStage;
	}

	public boolean isCandidateViewShown() {
		return candidateView.isWindowShown();
	}

	public void clearCandidateView() {
		candidateView.clear();
		candidateView.invalidate();
	}

	public void showTopNotifyRightAnwser() {
		String notifyString = "恭喜你答对了！";
		if (scoreModeMapView.isRightAndInLastGrid()) {
			notifyString = "恭喜您，本轮成功！";
		}

		int score = computeScore(currentStage, isMatch());

		boolean isPerfect = false;
		if (score == 1600 && isMatch()) {
			isPerfect = true;
		}
		if (score == 800 && !isMatch()) {
			isPerfect = true;
		}

		TxPopupWindowManager.instance().showTopNotifyPopupWindow(playView,
				notifyString, true, isPerfect);

		
		playView.invalidate();
	}

	public void showTopNotifyWrongAnwser() {
		String notifyString = "答错了，还有机会，加油！";
		if (scoreModeMapView.isWrongAndNearBorder()) {
			notifyString = "本轮失败，加油哦~";
		}

		TxPopupWindowManager.instance().showTopNotifyPopupWindow(playView,
				notifyString, false, false);

		playView.invalidate();
	}

	public void questionResultCallBack(boolean isOk) {
		if (currentStage != null) {
			Message message = new Message();
			message.what = MSG_QUESTION_RESULT;
			message.arg1 = (isOk ? 1 : 0);

			questionResultHandler.sendMessage(message);
		}
	}

	public void roundResultCallBack(boolean isOk) {
		if (currentStage != null) {
			Message message = new Message();
			message.what = MSG_QUESTION_RESULT;
			message.arg1 = (isOk ? 1 : 0);

			questionResultHandler.sendMessage(message);
		}
	}

	public void dismissAllPopupWindow() {
		questionResultHandler.sendEmptyMessage(MSG_DISMISS_POPUP_WINDOW);
	}

	/**
	 * 处理答题结果
	 * 
	 * @param isOk
	 */
	private void dealQuestionResult(boolean isOk) {
		int result = currentStage.gotoNextQuestion(isOk);

		int score = computeScore(currentStage, isMatch());
		stageScore.setText(String.valueOf(score));

		if (result == -1) {

			if (currentPlayMode == PLAY_MODE_LIVE_MATCH) {
				SharedPreferences sp = getSharedPreferences(
						"HanziHero_SP_Match_Data", MODE_PRIVATE);

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("HanziHero_Key_Waitting_For_Selection",
						true);
				editor.commit();
			}

		} else if (result == HanziStage.ERROR_NONE) {
			if (currentPlayMode == PLAY_MODE_LIVE_MATCH) {
				liveMatchQuestionOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber()).totalScoreInLiveMatchMode);
				}
			}

			HanziQuestion question = currentStage.getCurrentQuestion();
			String questionInfo = question.getPriorityInfo();

			questionView.setQuestionInfo(questionInfo);

			initStageQuestionInfo(questionInfo, questionView.getWidth() - Tools.dip2px(HanziHeroActivity.this, 5.0F), 
					questionView.getHeight());

			resetPlayView();

			unlockTouch();

		} else if (result == HanziStage.ERROR_PASS_ALL) {
			if (currentPlayMode == PLAY_MODE_SCORE) {
				scoreGameOver();
				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_SUCCEED);

				resetPlayView();

				scoreModeMapView.showAnswer();
				scoreModeMapView.invalidate();

				dialog.show();
			} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
				questionPassedGameOver();
				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_SUCCEED);

				resetPlayView();

				scoreModeMapView.showAnswer();
				scoreModeMapView.invalidate();

				dialog.show();
			} else {
				if (HanziHeroMatch.instance().isMatchDone()) {
					viewChangingHandler.sendEmptyMessage(MSG_LIVE_MATCH_OVER_ALREADY);
				}

				liveMatchGameOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber())
							.totalScoreInLiveMatchMode);
				}

				resetPlayView();
			}
		} else if (result == HanziStage.ERROR_OUT) {

			if (currentPlayMode == PLAY_MODE_SCORE) {
				scoreGameOver();

				resetPlayView();

				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_FAILED);

				dialog.show();

				resetPlayView();

			} else if (currentPlayMode == PLAY_MODE_QUESTION_PASSED) {
				questionPassedGameOver();

				resetPlayView();

				Dialog dialog = new Dialog(context, R.style.translucent);
				initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_FAILED);

				dialog.show();

				resetPlayView();

			} else {
				if (HanziHeroMatch.instance().isMatchDone()) {
					viewChangingHandler.sendEmptyMessage(MSG_LIVE_MATCH_OVER_ALREADY);
				}

				liveMatchGameOver();
				if (isMatch()) {
					stageScore.setText(phaseListLiveMatchMode.get(
							currentStage.getPhaseNumber())
							.totalScoreInLiveMatchMode);
				}

				resetPlayView();
			}
		}
	}

    private boolean loadQuestionsPassedData()
    {
        boolean initYear = true;

        // 需要时从服务器导入过关题目和时间线，导入失败则通知loadingHandler
        if (LocalQuestions.isNeedImportPassedQuestions(context))
        {
            LocalQuestions.importPassedQuestionsFromServer(HanziHeroActivity.this);

            if (LocalQuestions.isNeedImportPassedQuestions(HanziHeroActivity.this))
            {
                loadingHandler.sendEmptyMessage(MSG_IMPORT_PASSED_QUESTIONS_FAILED);
                initYear = false;
            }
            else if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this))
            {
                LocalQuestions.importTimeLineFromServer(HanziHeroActivity.this);

                if (LocalQuestions.isNeedImportTimeLine(HanziHeroActivity.this))
                {
                    loadingHandler.sendEmptyMessage(MSG_IMPORT_TIME_LINE_FAILED);
                    initYear = false;
                }
            }
        }

        return initYear;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            HanziHeroMatch.instance().recycle();

            TxPopupWindowManager.instance().clearAll();

            if (scoreModeMapView != null)
            {
                scoreModeMapView.recycle();
            }

            if (onePronMultiCharModeMapView != null)
            {
                onePronMultiCharModeMapView.recycle();
            }

            // 反初始化手写识别
            HciCloudHWRController.instance().uninitCloudHWR();

            // 反初始化云API
            HciCloudController.instance().uninitCloudAPI();

            // 注销网络状态监听
            NetWorkStateMgr.instance().recycle();

            DBManager.instance().closeDB();

            if (ttsCap.getDownloadState() != Capability.DownloadState.Finished)
            {
                ttsCap.cancelDownload();
            }

            if (isAlriLioSDKInited)
            {
                TxBossAccount.release();
            }
        }
        catch (Exception ex)
        {
            Log.e("HanziHeroActivity", "error -> \n " + ex.getMessage());
        }
        finally
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = false;
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            res = true;
            if (viewStack.isEmpty())
            {
                GameInterface.exit(this, new GameInterface.GameExitCallback()
                {
                    public void onConfirmExit()
                    {
                        finish();
                    }

                    public void onCancelExit()
                    {

                    }
                });
            }
            else
            {
                goBack();
            }
        }

        return res;
    }

    private void goBack()
    {
        if (viewStack.size() == 1)
        {
            // 释放游戏资源
            resetGameRes();
            isInHall = true;

            HanziHeroMatch.instance().outMatchGround();

            // 更新总积分
            scoreTotalAllInMain.setText("总积分：" + computeTotalScoreAll());

            // 显示比赛提示
            if (buttonMatch.isShowLiveTips)
            {
                buttonMatch.showLiveTipsOnlyPopupWindow();
            }

            // 每次从子界面返回到游戏主界面，都进行一次匹配ID的同步
            HanziHeroMatch.instance().syncMatchID();

            // 需要更新时通知loadingHandler
            if (HanziHeroMatch.instance().isNeedUpdate())
            {
                loadingHandler.sendEmptyMessage(MSG_NEED_UPDATE_DATA);
            }
        }

        if (currentView == playView)
        {
            switch (currentPlayMode)
            {
                case PLAY_MODE_SCORE:
                    backToScoreModeView();
                    break;
                case PLAY_MODE_QUESTION_PASSED:
                    backToPhaseSelectView();
                    break;
                case PLAY_MODE_LIVE_MATCH:
                    backToPersonSelectView();
                    break;
                case PLAY_MODE_ONE_PRON_MULTI_CHAR:
                    // 用户跳界面时保存
                    onePronMultiCharModeStageFinished();
                    backToStageSelectView();
                    break;
            }
        }
        else if (currentView == onePronMultiCharModeStageSelectView)
        {
            endDialog();
            popView();
        }
        else

        // 退出设置
        if (currentView == settingView)
        {
            popView();
        }
        else

        // 退出发送邮件
        if (currentView == sendEmailView)
        {
            etSenderEmailAddress.setText("");
            etAge.setText("");
            etContactNumber.setText("");
            etAdvice.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etAdvice.getWindowToken(), 0);
            popView();
        }
        else
        {
            popView();
        }
    }

    private void backToScoreModeView()
    {
        // 释放游戏资源
        resetGameRes();
        initScoreModeStageList();
        popView();
    }

    private void backToPersonSelectView()
    {
        initQuestionPassedPersonList(currentStage.getPhaseNumber());
        // 释放游戏资源
        resetGameRes();
        popView();
    }

    private void backToStageSelectView()
    {
        // 如果声音还没放完，则关掉
        if (HciCloudTTSController.getInstance().isPlaying())
        {
            HciCloudTTSController.getInstance().stop();
        }

        popView();

        tvPoints.setText(getResources().getString(R.string.points) + getResources().getString(R.string.sign_chinese_colon) + String.valueOf(totalPointsOfOnePronMultiCharMode));
        mapStarCount[curMapPageIndex] = DBManager.instance().queryMapStarCount(curMapPageIndex + 1);
        tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));
        final int userLevelID = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
        tvLevel.setText(getResources().getString(R.string.level) + getResources().getString(R.string.sign_chinese_colon) + userLevelName.get(userLevelID));
        tvCorrectRatio.setText(getResources().getString(R.string.correct_ratio) + getResources().getString(R.string.sign_chinese_colon) + userInfo.calculateCorrectRatio());
        // 依据等级更新头像
        ivHead.setImageResource(HEAD_DRAWABLE_ID[userLevelID]);

        // 在本张地图的最后关卡
        if (userInfo.userProgress == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP)
        {
            // 显示本张地图的结束对话框
            if (lastSeenMapEndDialogIndex < curMapPageIndex)
            {
                showMapEndDialog(curMapPageIndex);
                lastSeenMapEndDialogIndex = curMapPageIndex;
            }

            if (mapStarCount[curMapPageIndex] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP)
            {
                // 解锁下一张地图
                if (lastUnlockMapIndex < curMapPageIndex + 1)
                {
                    lastUnlockMapIndex = curMapPageIndex + 1;
                    showShortToast("下一张地图已解锁");
                    // 解锁本张地图的最后一个关卡，使下一关卡可被点击
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
                }
            }
            else
            {
                // 提示过关条件
                if (currentOnePronMultiCharModeStage.get_id() == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP && dialogType != DIALOG_TYPE_MAP_END)
                {
                    showLongToast("在本张地图中获得40颗星及以上才能进入下一张地图");
                }
            }
        }
    }

    private void goToNextStage()
    {
        TxPopupWindowManager.instance().clearAllWindow();

        // 未过关，不让进行下一关
        if (currentOnePronMultiCharModeStage.get_id() == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP && mapStarCount[curMapPageIndex] < STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP)
        {
            backToStageSelectView();
        }
        else
        {
            isGoToNextStage = true;
            int nextStageNodeIndex = currentOnePronMultiCharModeStage.get_id() - 1 + 1;

            if (isSkipPlot)
            {
                // 下一关的对话还没看过，先退到选关并显示对话
                if (lastSeenStageDialogIndex < nextStageNodeIndex)
                {
                    backToStageSelectView();

                    if (dialogType != DIALOG_TYPE_MAP_END)
                    {
                        currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                        showStageDialog(nextStageNodeIndex);
                        lastSeenStageDialogIndex = nextStageNodeIndex;
                    }
                }
                else
                {
                    // 直接开始下一关
                    currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                    startOnePronMultiCharModeStage(currentOnePronMultiCharModeStage);
                }
            }
            else
            {
                backToStageSelectView();

                if (dialogType != DIALOG_TYPE_MAP_END)
                {
                    if (lastSeenStageDialogIndex < nextStageNodeIndex)
                    {
                        lastSeenStageDialogIndex = nextStageNodeIndex;
                    }

                    currentOnePronMultiCharModeStage = stageNodes.get(nextStageNodeIndex);
                    showStageDialog(nextStageNodeIndex);
                }
            }
        }
    }

    private void backToPhaseSelectView()
    {
        if (isMatch())
        {
            HanziHeroMatch.instance().outMatchGround();
            initLiveMatchPhaseList();
        }
        else
        {
            initQuestionPassedPhaseList();
        }

        resetGameRes();
        popView();
    }

    // 退出资源重新初始化
    private void resetGameRes()
    {
        if (scoreModeMapView != null)
        {
            scoreModeMapView.reset();
        }

        TxPopupWindowManager.instance().clearAllWindow();

        resetPlayView();

        if (currentStage != null)
        {
            currentStage.quit();
            currentStage = null;
        }

    }

    public void lockTouch()
    {
        touchLock = true;
    }

    public void unlockTouch()
    {
        touchLock = false;
    }

    public boolean isLockTouch()
    {
        return touchLock;
    }

    private void resetPlayView()
    {
        if (playView != null)
        {
            playView.invalidate();
        }

        if (scoreModeMapView != null)
        {
            scoreModeMapView.invalidate();
        }

        if (onePronMultiCharModeMapView != null)
        {
            onePronMultiCharModeMapView.invalidate();
        }

        if (candidateView != null)
        {
            candidateView.clear();
            candidateView.invalidate();

        }

        if (strokeView != null)
        {
            strokeView.clear();
            strokeView.invalidate();
        }
    }

    // 计算本关积分：每答对一题100分，5题全对另加300分，比赛模式加倍
    public int computeScore(HanziStage stage, boolean isMatchMode)
    {
        int continuousSum = 0;
        int bonusOfContinuous = 0;
        int RIGHT_SCORE_PER_TIME = 100;
        boolean isNeverWrong = true;

        HanziQuestionSet questionSet = stage.getHanziQuestionSet();
        for (int i = 0; i < questionSet.getCount(); i++)
        {
            HanziQuestion question = questionSet.getQuestionByID(i);
            if (isMatchMode)
            {
                if (question.getStateInLive() == HanziQuestion.STATE_CORRECT_ANWSER)
                {
                    continuousSum++;
                }
                else if (question.getStateInLive() != HanziQuestion.STATE_UNUSED)
                {
                    // 有答错的题
                    isNeverWrong = false;
                }
            }
            else
            {
                if (question.getState() == HanziQuestion.STATE_CORRECT_ANWSER)
                {
                    continuousSum++;
                }
                else if (question.getState() != HanziQuestion.STATE_UNUSED)
                {
                    // 有答错的题
                    isNeverWrong = false;
                }
            }
        }

        if (isNeverWrong && continuousSum == 5)
        {
            bonusOfContinuous = BONUS;
        }
        return (isMatchMode ? 2 : 1) * (continuousSum * RIGHT_SCORE_PER_TIME + bonusOfContinuous);
    }

    public int computeTotalScoreAll()
    {
        int scoreModeTotalPoint = computeScoreModeTotalScore();

        return totalPointsOfOnePronMultiCharMode + scoreModeTotalPoint;
    }

    public int computeScoreModeTotalScore()
    {
        scoreModeTotalScore = 0;
        for (int i = 0; i < stageAndScoresListScoreMode.size(); i++)
        {
            StageAndScore stageList = stageAndScoresListScoreMode.get(i);
            scoreModeTotalScore += stageList.stageScore;
        }

        return scoreModeTotalScore;
    }

    public int computeQuestionPassedModeTotalScore()
    {
        questionPassedModeTotalScore = 0;
        for (int i = 0; i < phaseListQuestionPassedMode.size(); i++)
        {
            questionPassedModeTotalScore += phaseListQuestionPassedMode.get(i).totalScoreInPassedMode;
        }

        return questionPassedModeTotalScore;
    }

    public int computeLiveMatchModeTotalScore()
    {
        liveMatchModeTotalScore = 0;
        for (int i = 0; i < phaseListLiveMatchMode.size(); i++)
        {
            liveMatchModeTotalScore += phaseListLiveMatchMode.get(i).totalScoreInLiveMatchMode;
        }

        return liveMatchModeTotalScore;
    }

    private void scoreGameOver()
    {
        int stageDBScore = stageAndScoresListScoreMode.get(currentStage.getId()).stageScore;
        int stageNewScore = computeScore(currentStage, false);
        if (stageDBScore < stageNewScore)
        {
            stageAndScoresListScoreMode.get(currentStage.getId()).stageScore = stageNewScore;

            HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

            List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, currentStage.getId());

            DBManager.instance().alterTable("score_mode_stage");

            DBManager.instance().updateState(questions, false);
        }
    }

    // 在本关获得1颗及以上星才能进入下一关
    private void unlockNextStageIfNecessary()
    {
        if (currentOnePronMultiCharModeStage.getCurRating() >= 1)
        {
            final int finishedProgress = currentOnePronMultiCharModeStage.get_id();
            if (finishedProgress > userInfo.userProgress)
            {
                if (finishedProgress < MAP_COUNT * STAGE_NUMBER_PER_MAP)
                {
                    // 解锁下一关
                    stageNodes.get(finishedProgress - 1).setCurrentProgress(false);
                    userInfo.userProgress = finishedProgress;
                    // 过了本张地图的最后一关
                    if (finishedProgress == (curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP)
                    {
                        // 本张地图星数达标才解锁下一张地图的第一关
                        if (mapStarCount[curMapPageIndex] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP)
                        {
                            // 解锁下一关
                            stageNodes.get(finishedProgress).setCurrentProgress(true);
                        }
                    }
                    else
                    {
                        // 解锁下一关
                        stageNodes.get(finishedProgress).setCurrentProgress(true);
                    }
                }
                else
                {
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(false);
                    userInfo.userProgress = Integer.MAX_VALUE;
                }
            }
            else if (userInfo.userProgress == ((curMapPageIndex + 1) * STAGE_NUMBER_PER_MAP))
            {
                // 重玩后本张地图星数达标，解锁下一张地图
                if (mapStarCount[curMapPageIndex] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP)
                {
                    stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
                }
            }
        }
    }

    private void onePronMultiCharModeStageFinished()
    {
        endStage();
        totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
        saveUserInfo();
    }

    private void showStageEndDialog()
    {
        Dialog dialog = new Dialog(context, R.style.translucent);
        // 没过关
        if (currentOnePronMultiCharModeStage.getCurRating() < 1)
        {
            initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_FAILED);
        }
        else
        {
            initDialogView(getLayoutInflater(), dialog, DIALOG_TYPE_ROUND_SUCCEED);
        }
        dialog.show();
    }

    private void questionPassedGameOver()
    {
        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        int stageDBScore = phaseListQuestionPassedMode.get(phaseId).getStageAndScoreInPassedMode(stageId).stageScore;
        int stageNewScore = computeScore(currentStage, false);

        if (stageDBScore < stageNewScore)
        {
            phaseListQuestionPassedMode.get(phaseId).getStageAndScoreInPassedMode(stageId).stageScore = stageNewScore;
            phaseListQuestionPassedMode.get(phaseId).computePassedTotalScore();

            HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

            List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, phaseId, stageId);

            DBManager.instance().alterTable("passed_match_mode_stage");

            DBManager.instance().updateState(questions, false);
        }
    }

    public void liveMatchGameOver()
    {
        liveMatchQuestionOver();
        HanziHeroMatch.instance().playerDoneCurrentPersonQuestions();
        HanziHeroMatch.instance().waittingForNextPerson();

        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        SharedPreferences mSP = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor SPEditor = mSP.edit();
        SPEditor.putInt("HanziHero_Key_Person_ID", stageId);
        SPEditor.putInt("HanziHero_Key_Phase_ID", phaseId);
        SPEditor.putInt("HanziHero_Key_Level", currentStage.getLevel());
        SPEditor.putInt("HanziHero_Key_Dir", currentStage.getDirection());
        SPEditor.putBoolean("HanziHero_Key_Done_Person", true);
        SPEditor.commit();
    }

    public void liveMatchQuestionOver()
    {
        int phaseId = currentStage.getPhaseNumber();
        int stageId = currentStage.getId();

        int stageNewScore = computeScore(currentStage, true);

        phaseListLiveMatchMode.get(phaseId).getStageAndScoreInLiveMode(stageId).stageScore = stageNewScore;
        phaseListLiveMatchMode.get(phaseId).computeLiveTotalScore();

        HanziQuestionSet questionSet = currentStage.getHanziQuestionSet();

        List<Question> questions = LocalQuestions.convertHanziQuestionSetToQuestionList(questionSet, phaseId, stageId);

        DBManager.instance().alterTable("passed_match_mode_stage");
        DBManager.instance().updateState(questions, true);

        SharedPreferences mSP = getSharedPreferences("HanziHero_SP_Match_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor SPEditor = mSP.edit();
        SPEditor.putInt("HanziHero_Key_Person_ID", stageId);
        SPEditor.putInt("HanziHero_Key_Phase_ID", phaseId);
        SPEditor.putInt("HanziHero_Key_Level", currentStage.getLevel());
        SPEditor.putInt("HanziHero_Key_Dir", currentStage.getDirection());
        SPEditor.putBoolean("HanziHero_Key_Done_Person", false);

        SPEditor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        WeiboMgr.instance().authorizeCallBack(requestCode, resultCode, data);
    }


	@Override
	public void onCancel() {
		WeiboMgr.instance().onCancel();
	}

	@Override
	public void onComplete(Bundle values) {
		WeiboMgr.instance().onComplete(values);

	}

	@Override
	public void onError(WeiboDialogError e) {
		WeiboMgr.instance().weiboDown(e.getMessage());
	}

	@Override
	public void onWeiboException(WeiboException e) {
		WeiboMgr.instance().weiboDown(e.getMessage());
	}

	@Override
	public void onReq(BaseReq req) {
		JTLog.i("HanziHeroActivity", "onRep");
	}

	@Override
	public void onResp(BaseResp resp) {
		JTLog.i("HanziHeroActivity", "onResp");
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			this.loadingHandler.sendEmptyMessage(MSG_WECHAT_FRIEND_CIRCLE_SHARE_SUCCEED);
			break;
		default:
			this.loadingHandler.sendEmptyMessage(MSG_WECHAT_FRIEND_CIRCLE_SHARE_ERROR);
			break;
		}
	}
	
    /**
     * Keeps the latest intent and passes it on to WechatMgr
     */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WechatMgr.instance().setHandleIntent(intent, this);
	}

	/** 初始化排行榜界面 */
	private void initRankView(View view) {

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.id_btn_back:
					goBack();
					break;
				case R.id.id_btn_top:
					clearRemoteRankList();
					getHighestScoreList();
					break;
				case R.id.id_btn_me:
					clearRemoteRankList();
					getMyRankingScoreList();
					break;
				case R.id.id_btn_share:
					openShareView();
					break;
				default:
					break;
				}
			}
		};

		pbLoadingRankList = (ProgressBar) view.findViewById(R.id.id_pb_loading);
		lvRank = (ListView) view.findViewById(R.id.id_rank_list);

		btnBackInRankView = (MyImageButton) view.findViewById(R.id.id_btn_back);
		btnBackInRankView.setOnClickListener(onClickListener);
		btnRankTop = (Button) view.findViewById(R.id.id_btn_top);
		btnRankTop.setOnClickListener(onClickListener);
		btnRankMe = (Button) view.findViewById(R.id.id_btn_me);
		btnRankMe.setOnClickListener(onClickListener);
		btnRankShare = (MyImageButton) view.findViewById(R.id.id_btn_share);
		btnRankShare.setOnClickListener(onClickListener);

		tvUserNameInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_name);
		tvUserNameInRankView.setTextColor(Color.BLACK);
		tvUserNameInRankView.setCharacterCount(6);
		tvUserNameInRankView.setTextAlign(Align.CENTER);
		tvUserNameInRankView.setTextBold(true);
		tvUserLevelInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_level);
		tvUserLevelInRankView.setTextColor(Color.BLACK);
		tvUserLevelInRankView.setCharacterCount(3);
		tvUserLevelInRankView.setTextAlign(Align.RIGHT);
		tvUserLevelInRankView.setTextBold(true);
		tvUserPointsInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_points);
		tvUserPointsInRankView.setTextColor(Color.BLACK);
		tvUserPointsInRankView.setCharacterCount(3);
		tvUserPointsInRankView.setTextAlign(Align.RIGHT);
		tvUserPointsInRankView.setTextBold(true);
		tvUserCorrectRatioInRankView = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_correct_ratio);
		tvUserCorrectRatioInRankView.setTextColor(Color.BLACK);
		tvUserCorrectRatioInRankView.setCharacterCount(3);
		tvUserCorrectRatioInRankView.setTextAlign(Align.RIGHT);
		tvUserCorrectRatioInRankView.setTextBold(true);
		ivHeadInRankView = (ImageView) view.findViewById(R.id.id_iv_head);

		// 绑定监听器
		lvRank.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 只有在网络已经连接，天行SDK已经初始化，使用的是从服务器动态下载的排行榜(可下载的时候)时，此监听器才起作用
				if (Tools.isNetworkConnected(HanziHeroActivity.this) && isAlriLioSDKInited && !isLocalRankList && remoteRankList != null && totalItemCount != 0) {
					// 检查当前是否已经到达了最底部
					if (firstVisibleItem + visibleItemCount >= totalItemCount + LIST_ITEM_COUNT_FROM_LIST_END_THRESHOLD_TO_LOAD_DATA) {
						// 只有当之前已经获取的数据还不是最后一批数据的时候才重新执行下载
						if (!isNoMoreDataDownwardsFromHighScoreServer) {
							int lastRanking = remoteRankList.get(totalItemCount - 1).getRanking();
							// 从服务器下载数据
							getHighScoreList(lastRanking + 1, 0, 49);
						}
					} else if (firstVisibleItem <= 0){
						// 只有第一条可见条目的排名大于1才能继续拉取更高的排名数据
						if (!isNoMoreDataUpwardsFromHighScoreServer) {
							int firstRanking = remoteRankList.get(firstVisibleItem).getRanking();
							if ((firstRanking - 1) > 0) {
								// 尝试从服务器动态获取更高排行数据
								getHighScoreList(firstRanking - 1, 49, 0);
							}
						}
					}
				}
			}
		});
	}

	private void initSendEmailView(View view) {
		buttonBackToMainMenuInSendEmailView = (MyButton) view.findViewById(R.id.button_back_to_menu);
		buttonBackToMainMenuInSendEmailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		buttonSendEmail = (Button) view.findViewById(R.id.button_send_email);
		buttonSendEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenShot();
			}
		});
		
		
		etSenderEmailAddress = (EditText) view.findViewById(R.id.id_et_sender_email_address);
		etAge = (EditText) view.findViewById(R.id.id_et_age);
		etContactNumber = (EditText) view.findViewById(R.id.id_et_contact_number);
		etAdvice = (EditText) view.findViewById(R.id.id_et_advice);
		
		tvOnePronMultiCharModePoints = (TextView) view.findViewById(R.id.id_tv_one_pron_multi_char_mode_points);
		tvOnePronMultiCharModeCorrectRatio = (TextView) view.findViewById(R.id.id_tv_one_pron_multi_char_mode_correct_ratio);
		tvScoreModePoints = (TextView) view.findViewById(R.id.id_tv_score_mode_points);
	}

	private void initOnePronMultiCharModeStageSelectView(View view) {

		ivHead = (ImageView) view.findViewById(R.id.id_iv_head);
		tvName = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_name);
		tvName.setTextColor(getResources().getColor(R.color.user_info_text));
		tvName.setCharacterCount(7);
		tvName.setTextAlign(Align.LEFT);
		tvName.setTextBold(true);
		
		tvLevel = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_level);
		tvLevel.setTextColor(getResources().getColor(R.color.user_info_text));
		tvLevel.setCharacterCount(7);
		tvLevel.setTextAlign(Align.LEFT);
		tvLevel.setTextBold(true);
		tvPoints = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_points);
		tvPoints.setTextColor(getResources().getColor(R.color.user_info_text));
		tvPoints.setCharacterCount(7);
		tvPoints.setTextAlign(Align.LEFT);
		tvPoints.setTextBold(true);
		tvCorrectRatio = (FixedCharacterCountTextSizeSelfAdaptTextView) view.findViewById(R.id.id_tv_correct_ratio);
		tvCorrectRatio.setTextColor(getResources().getColor(R.color.user_info_text));
		tvCorrectRatio.setCharacterCount(7);
		tvCorrectRatio.setTextAlign(Align.LEFT);
		tvCorrectRatio.setTextBold(true);
		tvStarCount = (TextView) view.findViewById(R.id.id_tv_star_count);
		
		mapStarCount = new int[MAP_COUNT];
		for (int i = 0; i < MAP_COUNT; i++) {
			mapStarCount[i] = DBManager.instance().queryMapStarCount(i + 1);
		}
		
		layoutSkipPlot = view.findViewById(R.id.id_layout_skip_plot);
		cbButtonSkipPlot = (ImageView) view.findViewById(R.id.id_iv_check_box_button);
		cbTextSkipPlot = (ImageView) view.findViewById(R.id.id_iv_check_box_text);
		layoutSkipPlot.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cbTextSkipPlot.performClick();//触发cbTextSkipPlot的点击事件
				isSkipPlot = !isSkipPlot;
				cbButtonSkipPlot.setImageResource((isSkipPlot)?R.drawable.checkbox_checked:R.drawable.checkbox_normal);
			}
		});


		OnClickListener onePronMultiCharModeStageSelectViewClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.id_btn_return:
					goBack();
					break;
				case R.id.id_btn_help:
					goToHelpView();
					break;
				case R.id.id_btn_rank:
					goToRankView();
					break;
				case R.id.id_iv_left_arrow:
					showPreviousPage();
					break;
				case R.id.id_iv_right_arrow:
					showNextPage();
				default:
					break;
				}
			}
		};

		int strokeColor = getResources().getColor(R.color.stage_select_btn_text);
		btnReturn = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_return);
		btnReturn.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnReturn.setText("返回");
		btnReturn.setTextColor(strokeColor);
		btnReturn.setTextBold(true);
		
		btnHelp = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_help);
		btnHelp.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnHelp.setText("帮助");
		btnHelp.setTextColor(strokeColor);
		btnHelp.setTextBold(true);
		
		btnRank = (TextSizeSelfAdaptButton) view.findViewById(R.id.id_btn_rank);
		btnRank.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		btnRank.setText("榜单");
		btnRank.setTextBold(true);
		btnRank.setTextColor(strokeColor);
		
		ivLeftArrow = (ImageView) view.findViewById(R.id.id_iv_left_arrow);
		ivLeftArrow.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);
		ivRightArrow = (ImageView) view.findViewById(R.id.id_iv_right_arrow);
		ivRightArrow.setOnClickListener(onePronMultiCharModeStageSelectViewClickListener);

		enemyHeads = new HashMap<String, Bitmap>();

		tvMeTalk = (TextView) view.findViewById(R.id.id_tv_me_talk);
		tvEnemyTalk = (TextView) view.findViewById(R.id.id_tv_enemy_talk);
		enemyView = view.findViewById(R.id.id_layout_dialog);
		ivEnemyHead = (ImageView) view.findViewById(R.id.id_iv_enemy_head);
		enemyView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					proceedDialogStep();
				}
				return true;
			}
		});
	}

	private void refreshMapData() {

		tvStarCount.setText(String.valueOf(mapStarCount[curMapPageIndex]));

		final int pre = curMapPageIndex - 1;// 由于第一张地图没有前一张地图，所以有pre<0的特殊情况
		if (pre >= 0) {
			if (userInfo.userProgress == (curMapPageIndex) * STAGE_NUMBER_PER_MAP) {// 在当前关卡为当前地图第一关的时候，检查前一张地图是否获得足够数量的星星
				if (mapStarCount[pre] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP) {// 前一张地图获得够数量的星星
					if (lastSeenMapBeginDialogIndex < curMapPageIndex) {
						showMapBeginDialog(curMapPageIndex);
						lastSeenMapBeginDialogIndex = curMapPageIndex;
					}
					cancelToast();
				} else {// 前一张地图获得的星星个数不够
					showLongToast("地图未解锁，尚未在上一张地图中获得40颗星及以上");
				}
			} else if (userInfo.userProgress < (curMapPageIndex) * STAGE_NUMBER_PER_MAP) {
				if (mapStarCount[pre] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP) {// 前一张地图获得够数量的星星，但还没通过所有的关卡
					showLongToast("地图未解锁，尚未在上一张地图中通过全部关卡");
				} else {// 前一张地图获得的星星个数不够，且还没通过所有的关卡
					showLongToast("地图未解锁，需要在上一张地图中通过全部关卡并且获得40颗星以上");
				}
			} else {// 在当前地图中已经解锁的关卡
				cancelToast();
			}
		} else {// 在第一张地图中的时候
			if (lastSeenMapBeginDialogIndex < curMapPageIndex) {
				showMapBeginDialog(curMapPageIndex);
				lastSeenMapBeginDialogIndex = curMapPageIndex;
			}
			cancelToast();
		}
	}

	private void showNextPage() {

		vfMapPages.setInAnimation(this, R.anim.slide_in_right_anim);
		vfMapPages.setOutAnimation(this, R.anim.slide_out_left_anim);

		int pageCount = vfMapPages.getChildCount();
		if (curMapPageIndex < pageCount - 1) {

			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_unselected);
			curMapPageIndex++;
			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_selected);
			vfMapPages.showNext();
			refreshMapData();
		}

		if (curMapPageIndex == pageCount - 1) {
			ivRightArrow.setVisibility(View.GONE);
		}
		ivLeftArrow.setVisibility(View.VISIBLE);
	}

	private void showPreviousPage() {

		vfMapPages.setInAnimation(this, R.anim.slide_in_left_anim);
		vfMapPages.setOutAnimation(this, R.anim.slide_out_right_anim);

		if (curMapPageIndex > 0) {

			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_unselected);
			curMapPageIndex--;
			ivPageIndexBalls[curMapPageIndex].setBackgroundResource(R.drawable.ic_page_selected);

			vfMapPages.showPrevious();
			refreshMapData();
		}

		if (curMapPageIndex == 0) {
			ivLeftArrow.setVisibility(View.GONE);
		}
		ivRightArrow.setVisibility(View.VISIBLE);
	}
	

	private void initStageNodesCoordinates() {
		stageNodeXCoordinates = new int[MAP_COUNT][STAGE_NUMBER_PER_MAP];
		stageNodeYCoordinates = new int[MAP_COUNT][STAGE_NUMBER_PER_MAP];
		
		loadStageNodeCoordinates();
	}

	private boolean isOnePronMultiCharModeQuestionsImportedIntoDatabase() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		return sharedPreferences.getBoolean(
				IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE,
				false);
	}

	/**
	 * 开拓模式显示关卡地图
	 */

	private void initOnePronMultiCharModeStageMapPages() {
		if (stageNodes == null) {
			stageNodes = DBManager.instance().queryStageNodes();
		}
		// 设置将要闯的关卡为选中的关卡
		if (userInfo.userProgress != Integer.MAX_VALUE) {
			stageNodes.get(userInfo.userProgress).setCurrentProgress(true);
		}
		MapPageView.OnStageSelectedListener onStageSelectedListener = new MapPageView.OnStageSelectedListener() {
			@Override
			public void onSelected(StageNode stageNode) {
				if (userInfo.userProgress != Integer.MAX_VALUE
						&& stageNode.get_id() > userInfo.userProgress + 1) {
					showShortToast("关卡未解锁");
				} else {
					currentOnePronMultiCharModeStage = stageNode;
					final int curStageDialogIndex = currentOnePronMultiCharModeStage
							.get_id() - 1;
					if (isSkipPlot) {
						if (lastSeenStageDialogIndex < curStageDialogIndex) {
							showStageDialog(curStageDialogIndex);
							lastSeenStageDialogIndex = curStageDialogIndex;
						} else {
							goToOnePronMultiCharModeStage();
						}
					} else {
						if (lastSeenStageDialogIndex < curStageDialogIndex) {
							lastSeenStageDialogIndex = curStageDialogIndex;
						}
						showStageDialog(curStageDialogIndex);
					}
				}
			}
		};
		vfMapPages = (ViewFlipper) onePronMultiCharModeStageSelectView
				.findViewById(R.id.id_vf_maps);
		viewMapPages = new MapPageView[MAP_COUNT];
		// 每张地图20个关卡
		int _id = 0;
		for (int index = 0; index < MAP_COUNT; index++, _id = index
				* STAGE_NUMBER_PER_MAP) {
			List<StageNode> stageNodesInMapPage = stageNodes.subList(_id,
					_id + STAGE_NUMBER_PER_MAP);
			viewMapPages[index] = new MapPageView(this,
					MAP_DRAWABLE_ID[index], stageNodeXCoordinates[index],
					stageNodeYCoordinates[index], stageNodesInMapPage);
			viewMapPages[index].setOnStageSelectedListener(onStageSelectedListener);
			vfMapPages.addView(viewMapPages[index]);
		}
		// 初始化手势识别
		final GestureDetector gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (velocityX > 0) {
							showPreviousPage();
						} else if (velocityX < 0) {
							showNextPage();
						}
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return viewMapPages[curMapPageIndex].onTouchEvent(e);
					}
				});
		vfMapPages.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					gestureDetector.onTouchEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		curMapPageIndex = 0;
		LinearLayout pageIndex = (LinearLayout) onePronMultiCharModeStageSelectView
				.findViewById(R.id.id_layout_viewPageIndex);
		final int COUNT = vfMapPages.getChildCount();
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float DENSITY = dm.density;
		final int BALL_SIZE = (int) DENSITY * 15;
		final int BALL_GAP = (int) DENSITY * 5;
		ivPageIndexBalls = new ImageView[COUNT];
		for (int n = 0; n < COUNT; n++) {
			ivPageIndexBalls[n] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					BALL_SIZE, BALL_SIZE);
			lp.setMargins(BALL_GAP, 0, BALL_GAP, 0);
			ivPageIndexBalls[n].setLayoutParams(lp);
			if (n == 0) {
				ivPageIndexBalls[n]
						.setBackgroundResource(R.drawable.ic_page_selected);
			} else {
				ivPageIndexBalls[n]
						.setBackgroundResource(R.drawable.ic_page_unselected);
			}
			pageIndex.addView(ivPageIndexBalls[n]);
		}
	}

	private void resetStage() {
		TxPopupWindowManager.instance().clearAllWindow();
		isDoingSharing = false;
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
			isDoingCharge = false;
		}

		// 更新关卡状态为进行关卡
		isGamePaused = false;
		// 清空关卡积分，设置[剩余时间]，购买时间次数归零，购买答案次数归零，购买恢复全部关卡时间次数归零
		curStagePoints = 0;
		stageScore.setText(String.valueOf(curStagePoints));

		curStageRemainingTime = 150;
		tvRemainingTime.setText(String.valueOf(curStageRemainingTime));
		tvBonusTime.setVisibility(View.INVISIBLE);
		tvBonusTime.clearAnimation();
		ivClock.setImageResource(R.drawable.alarm_clock);
		curStageBuyAddTimeTimes = 0;
		curStageBuyAnswerTimes = 0;
		curStageBuyRecoverAllStageTimeTimes = 0;
		for (ImageView ivStar : ivStars) {
			ivStar.setImageResource(R.drawable.star_big_dark);
		}
		scoreModeMapView.setVisibility(View.GONE);
		onePronMultiCharModeMapView.setVisibility(View.VISIBLE);
		currentOnePronMultiCharModeStage.reset();
	}

	/**
	 * 关闭定时器，隐藏关卡界面，保存关卡记录
	 */
	private void endStage() {
		TxPopupWindowManager.instance().clearAllWindow();
		cancelStageTimer();
		resetPlayView();
		// 当前关卡结束，如果当前闯关出现过得字数多于该关卡创建的历史记录的话，则替换该记录
		currentOnePronMultiCharModeStage
				.saveWrittenCharactersCountRecordIfNecessary();
	}

	/**
	 * 设置并启动关卡定时器
	 * */
	private void startStageTimer() {
		if (!isCountdownTimerRunning) {
			isCountdownTimerRunning = true;
			stageTimer = new Timer();
			stageTimeCountdownTask = new StageTimeCountdownTask();
			stageTimer.schedule(stageTimeCountdownTask, 1000, 1000);
			isGamePaused = false;
		}
	}

	/**
	 * 取消关卡定时器
	 */
	private void cancelStageTimer() {
		if (isCountdownTimerRunning) {
			isCountdownTimerRunning = false;
			stageTimer.cancel();
			stageTimer.purge();
			stageTimer = null;
			stageTimeCountdownTask = null;
		}
	}

	/**
	 * 读取记录关卡小方块坐标的文件
	 */
	private void loadStageNodeCoordinates() {
		try {
			InputStream in = getResources().getAssets().open(
					"stage_node_coordinates.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			int indexMap = 0, indexStage = 0;
			while (temp != null) {
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] coordinates = temp.split(",");
					if (coordinates.length == 2) {
						stageNodeXCoordinates[indexMap][indexStage] = Integer
								.parseInt(coordinates[0]);
						stageNodeYCoordinates[indexMap][indexStage] = Integer
								.parseInt(coordinates[1]);
						indexStage++;
						if (indexStage >= STAGE_NUMBER_PER_MAP) {
							indexStage = 0;
							indexMap++;
							if (indexMap >= MAP_COUNT) {
								break;
							}
						}
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取用户等级名称和分数
	 */
	private void loadUserLevels() {
		try {
			InputStream in = getResources().getAssets().open(
					"user_levels.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			userLevelName = new ArrayList<String>();
			userLevelPoints = new ArrayList<Integer>();
			while (temp != null) {
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] userLevelInfo = temp.split(",");
					if (userLevelInfo.length == 2) {
						userLevelName.add(userLevelInfo[0]);
						userLevelPoints.add(Integer.parseInt(userLevelInfo[1]));
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取位于assets下的local_rank.txt获取本地排行榜信息
	 */
	private void loadLocalRank() {
		try {
			InputStream in = getResources().getAssets().open(
					"local_rank.txt");
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					"UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String temp = br.readLine();
			localRankList = new ArrayList<RankingItem>();
			while (temp != null) {
				if (!temp.startsWith("#") && !temp.equalsIgnoreCase("")) {
					final String[] localRankInfo = temp.split(",");
					if (localRankInfo.length == 4) {
						RankingItem rankItem = new RankingItem();
						rankItem.setRanking(Integer.parseInt(localRankInfo[0]));
						rankItem.setGameUserName(localRankInfo[1]);
						rankItem.setScore(Integer.parseInt(localRankInfo[2]));
						rankItem.setSuccessRate(Tools
								.losePercentageSign(localRankInfo[3]));
						localRankList.add(rankItem);
					}
				}
				temp = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化用户数据
	 */
	private void initUserInfo() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		userInfo = UserInfo.getInstance();
		userInfo.userName = sharedPreferences.getString(
				"KEY_USER_NAME",
				"\u672a\u547d\u540d");
		userInfo.userSubmitCount = sharedPreferences.getInt(
				"KEY_USER_SUBMIT_COUNT", 0);
		userInfo.userWrongCount = sharedPreferences.getInt(
				"KEY_USER_WRONG_COUNT", 0);
		userInfo.userProgress = sharedPreferences.getInt(
				"KEY_USER_PROGRESS", 0);
		userInfo.txId = sharedPreferences.getInt("KEY_TX_ID", 0);
		userInfo.eId = sharedPreferences.getInt("KEY_EP_ID", 0);
		
		totalPointsOfOnePronMultiCharMode = DBManager.instance().queryTotalPoints();
		isSkipPlot = sharedPreferences.getBoolean(KEY_IS_SKIP_PLOT,
				false);
		lastSeenStageDialogIndex = sharedPreferences.getInt(
				KEY_LAST_SEEN_STAGE_DIALOG_INDEX, -1);
		lastSeenMapBeginDialogIndex = sharedPreferences.getInt(
				KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX, -1); // 已看过的地图开始剧情
		lastSeenMapEndDialogIndex = sharedPreferences.getInt(
				KEY_LAST_SEEN_MAP_END_DIALOG_INDEX, -1);
		lastUnlockMapIndex = sharedPreferences
				.getInt(KEY_LAST_UNLOCK_MAP_INDEX, 0);
		isFirstTimeRun = sharedPreferences.getBoolean(
				KEY_IS_FIRST_TIME_RUN, true);
		isLocalRankListTipShow = sharedPreferences.getBoolean(
				KEY_IS_LOCAL_RANK_LIST_TIP_SHOW, true);
		logoPath = new String[LOGO_SLOT_COUNT];
		for (int index = 0; index < LOGO_SLOT_COUNT; ++index) {
			logoPath[index] = sharedPreferences.getString(
					KEY_LOGO_PATH + (index + 1),
					LOGO_PATH_NULL);
		}
		enterTimes=sharedPreferences.getInt(KEY_ENTER_TIMES,0);
		isScoreModeUnlocked = sharedPreferences.getBoolean(
				"KEY_IS_SCORE_MODE_UNLOCKED", false);
	}

	/**
	 * 保存用户数据
	 */
	private void saveUserInfo() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("KEY_USER_NAME", userInfo.userName);
		editor.putInt("KEY_USER_SUBMIT_COUNT", userInfo.userSubmitCount);
		editor.putInt("KEY_USER_WRONG_COUNT", userInfo.userWrongCount);
		editor.putInt("KEY_USER_PROGRESS", userInfo.userProgress);
		editor.putInt("KEY_TX_ID", userInfo.txId);
		editor.putInt("KEY_EP_ID", userInfo.eId);
		editor.putBoolean(KEY_IS_SKIP_PLOT, isSkipPlot);
		editor.putInt(KEY_LAST_SEEN_STAGE_DIALOG_INDEX, lastSeenStageDialogIndex);
		editor.putInt(KEY_LAST_SEEN_MAP_BEGIN_DIALOG_INDEX, lastSeenMapBeginDialogIndex);
		editor.putInt(KEY_LAST_SEEN_MAP_END_DIALOG_INDEX, lastSeenMapEndDialogIndex);
		editor.putInt(KEY_LAST_UNLOCK_MAP_INDEX, lastUnlockMapIndex);
		editor.putBoolean(KEY_IS_FIRST_TIME_RUN, isFirstTimeRun);
		editor.putBoolean(KEY_IS_LOCAL_RANK_LIST_TIP_SHOW,
				isLocalRankListTipShow);
		editor.putInt(KEY_ENTER_TIMES,enterTimes);
		for (int index = 0; index < LOGO_SLOT_COUNT; ++index) {
			editor.putString(KEY_LOGO_PATH + (index + 1),
					logoPath[index]);
		}
		editor.putBoolean("KEY_IS_SCORE_MODE_UNLOCKED", isScoreModeUnlocked);
		editor.commit();
	}

	/**
	 * 根据用户得分获取其当前等级下标，即最后一个分数<=用户得分的等级；得分低于最低等级时返回-1。
	 */
	private int getUserLevelIndex(int points) {
		int levelCount = userLevelName.size();
		int index = 0;
		while (index < levelCount && points >= userLevelPoints.get(index)) {
			index++;
		}
		return --index;
	}

	/**
	 * 用户名是否过长（超过6个字符）
	 * @param pName
	 *            传入要检查的用户名
	 * @return 用户名过长，返回true；反之false
	 */
	private boolean isUserNameTooLong(String pName) {
		return pName.length() > MAX_USER_NAME_LENGTH;
	}

	// 用户名为空，或仅由1到6个半角空格组成
	private boolean isUserNameEmpty(String pName) {
		return pName == null || pName.length() == 0 || pName.equals(" ")
				|| pName.equals("  ") || pName.equals("   ")
				|| pName.equals("    ") || pName.equals("     ")
				|| pName.equals("      ");
	}

	/**
	 * 载入字级模式关卡坐标、名称等级和分数、本地排行榜及关卡对话框
	 */
	private void loadData() {
		// 字级模式关卡坐标
		initStageNodesCoordinates();
		// 用户等级名称和得分
		loadUserLevels();
		// 本地排行榜
		loadLocalRank();
		// 关卡对话框
		loadDialog();
	}
	
	private void loadDialog() {
		try {
			InputStream is = getAssets().open("LocalDialogue.xml");
			DialogsSAXHandler handler = new DialogsSAXHandler();
			SAXHelper.getInstance().parse(is, handler);

			// 各关卡的对话
			stageDialogs = handler.getStageDialogs();
			// 各地图开始、结束对话
			mapBeginDialogs = handler.getMapBeginDialogs();
			mapEndDialogs = handler.getMapEndDialogs();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void beginDialog(MyDialog dialog) {
		currentOnePronMultiCharModeDialog = dialog;
		final String imageName = currentOnePronMultiCharModeDialog.getImageName();
		dialogStep = 0;

		try {
			// 头像图片缓存，未缓存时从assets读取
			Bitmap headImg = enemyHeads.get(imageName);
			if(headImg == null) {
				InputStream is = getAssets().open(imageName + ".png");
				headImg = BitmapFactory.decodeStream(is);
				enemyHeads.put(imageName, headImg);
			}
			ivEnemyHead.setImageBitmap(headImg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		enemyView.setVisibility(View.VISIBLE);
		proceedDialogStep();
	}
	
	private void proceedDialogStep() {
		ArrayList<String> dialogTexts = currentOnePronMultiCharModeDialog.getDialogTexts();
		ArrayList<Integer> dialogOwners = currentOnePronMultiCharModeDialog.getDialogOwners();
		if ( dialogStep >= dialogTexts.size() ) {
			endDialog();
			switch ( dialogType ) {
			case DIALOG_TYPE_STAGE:
				dialogType = DIALOG_TYPE_NONE;
				goToOnePronMultiCharModeStage();
				break;
			case DIALOG_TYPE_MAP_BEGIN:
				dialogType = DIALOG_TYPE_NONE;
				if ( isGoToNextStage ) {
					// stage ids start at 1, so the id of the current stage is the index of the next one
					int nextStageIndex = currentOnePronMultiCharModeStage.get_id() - 1 + 1;
		    		currentOnePronMultiCharModeStage = stageNodes.get(nextStageIndex);		    		
		    		if ( isSkipPlot ) {
		    			if ( lastSeenStageDialogIndex < nextStageIndex ) {
		    				showStageDialog(nextStageIndex);
		    				lastSeenStageDialogIndex = nextStageIndex;
		    			} else {
		    				goToOnePronMultiCharModeStage();
		    			}
		    		} else {
		    			if ( lastSeenStageDialogIndex < nextStageIndex ) {
		    				lastSeenStageDialogIndex = nextStageIndex;
		    			}
		    			showStageDialog(nextStageIndex);
		    		}
					isGoToNextStage = false;
				}
				break;
			case DIALOG_TYPE_MAP_END:
				dialogType = DIALOG_TYPE_NONE;
				if ( mapStarCount[curMapPageIndex] >= STAR_NUMBER_CRITERIA_FOR_UNLOCK_NEXT_MAP ) {
					showNextPage();
				} else {
					showLongToast("在本张地图中获得40颗星及以上才能进入下一张地图");
				}
				break;
			default: break;
			}
		} else {			
			switch ( dialogOwners.get(dialogStep) ) {
			case 0: 
				tvMeTalk.setText(dialogTexts.get(dialogStep));
				tvMeTalk.setVisibility(View.VISIBLE);
				tvEnemyTalk.setVisibility(View.INVISIBLE);
				break;
			case 1: 
				tvMeTalk.setVisibility(View.INVISIBLE);
				tvEnemyTalk.setText(dialogTexts.get(dialogStep));
				tvEnemyTalk.setVisibility(View.VISIBLE);
				break;
			default: break;
			}
			dialogStep++;
			if ( dialogTimer != null ) {
				dialogTimer.cancel();
			}
			dialogTimer = new Timer();
			dialogTimerTask = new TimerTask() {
				@Override
				public void run() {
					viewChangingHandler.sendEmptyMessage(MSG_PROCEED_DIALOG);
				}			
			};
			dialogTimer.schedule(dialogTimerTask, DIALOG_STEP_MAX_TIME);
		}

	}
	
	private void showStageDialog(int curStageDialogIndex) {
		dialogType = DIALOG_TYPE_STAGE;
		beginDialog(stageDialogs.get(curStageDialogIndex));
	}
	private void showMapBeginDialog(int curMapPageIndex) {
		dialogType = DIALOG_TYPE_MAP_BEGIN;
		beginDialog(mapBeginDialogs.get(curMapPageIndex));
	}
	private void showMapEndDialog(int curMapPageIndex) {
		dialogType = DIALOG_TYPE_MAP_END;
		beginDialog(mapEndDialogs.get(curMapPageIndex));
	}

	/**
	 * Cancelling the timer here stops any further MSG_PROCEED_DIALOG from being scheduled after the
	 * dialog is hidden.
	 */
	private void endDialog() {
		tvMeTalk.setVisibility(View.INVISIBLE);
		tvEnemyTalk.setVisibility(View.INVISIBLE);
		enemyView.setVisibility(View.INVISIBLE);
		if ( dialogTimer != null ) {
			dialogTimer.cancel();
		}
	}
	
	private void sendEmail() {
		String subject = "我要报名";// 标题  
		String body = "";// 正文  
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
		emailIntent.setType("plain/text");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  
		           new String[] { "signup@mail.example" });// 收件人  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);  
		
		 if (ScreenShot.uri != null) {  
		     emailIntent.putExtra(Intent.EXTRA_STREAM, ScreenShot.uri);  
		     emailIntent.setType("image/png");  
		 }  
		  
		 startActivity(Intent.createChooser(emailIntent, "发送邮件..."));  
	}

	private void generateLocalListIncludeMe() {
		int localListLen = localRankList.size();
		List<RankingItem> localRankListIncludeMe = new ArrayList<RankingItem>();
		boolean isAdded = false;
		RankingItem myRankingItem = new RankingItem();
		myRankingItem.setGameUserName(userInfo.userName);
		myRankingItem.setScore(totalPointsOfOnePronMultiCharMode);
		int correctRatio = Tools.losePercentageSign(userInfo.calculateCorrectRatio());
		myRankingItem.setSuccessRate(correctRatio);
		for ( int i = 0; i < localListLen; ++i ) {
			RankingItem rankingItem = localRankList.get(i);
			int score = rankingItem.getScore();
			int successRate = rankingItem.getSuccessRate();
			if ( isAdded ) {
				localRankListIncludeMe.add(rankingItem);
			} else {
				if ( totalPointsOfOnePronMultiCharMode > score ) {
					isAdded = true;
					localRankListIncludeMe.add(myRankingItem);
					localRankListIncludeMe.add(rankingItem);
				} else if ( totalPointsOfOnePronMultiCharMode == score ) {
					if ( correctRatio > successRate ) {
						isAdded = true;
						localRankListIncludeMe.add(myRankingItem);
						localRankListIncludeMe.add(rankingItem);
					} else {
						localRankListIncludeMe.add(rankingItem);
					}
				} else {
					localRankListIncludeMe.add(rankingItem);
				}
			}
		}
		if ( !isAdded ) {
			localRankListIncludeMe.add(myRankingItem);
		}
		int len = localRankListIncludeMe.size();
		for ( int i = 0; i < len; ++i ) {
			RankingItem rankingItem = localRankListIncludeMe.get(i);
			rankingItem.setRanking(i + 1);
		}
		
		rankListAdapter = new RankListAdapter(HanziHeroActivity.this
				, localRankListIncludeMe);
		
		lvRank.setAdapter(rankListAdapter);
	}

	private void clearRemoteRankList() {
		if ( remoteRankList != null ) {
			remoteRankList.clear();
			remoteRankList = null;
		}
		isNoMoreDataUpwardsFromHighScoreServer = false;
		isNoMoreDataDownwardsFromHighScoreServer = false;
	}
	
	private void goToChangeNameView() {
		if ( changeNameView == null ) {
			changeNameView = layoutInflater.inflate(R.layout.view_change_name, null);
			etName = (EditText)changeNameView.findViewById(R.id.id_et_user_name);
			Button btnConfirm = (Button)changeNameView.findViewById(R.id.id_btn_send_email);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userName = etName.getText().toString();
					if ( isUserNameEmpty(userName) ) {
						showLongToast("用户名不能为空");
					} else if ( isUserNameTooLong(userName) ) {
						showLongToast("用户名不能超过6个字符");
					} else {
						if ( userInfo.userName.equals(userName) ) {
							showShortToast("用户名没有修改");
						}										
						else {
							userInfo.userName = userName;
							SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = preference.edit();
				    		editor.putString("KEY_USER_NAME", userInfo.userName);
				    		editor.commit();
				    		showShortToast("用户名修改成功");
						}
					}
				}			
			});
			
			MyButton btnBack = (MyButton)changeNameView.findViewById(R.id.button_back_to_menu);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)HanziHeroActivity.this.getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
					goBack();
				}
			});
		}
		etName.setText(userInfo.userName);
		etName.setSelection(userInfo.userName.length());
		etName.clearFocus();
		
		pushView(changeNameView);
	}
	
	private void goToSettingView() {
		if ( settingView == null ) {
			settingView = layoutInflater.inflate(R.layout.setting_view, null);
			
			TextView tvVersion = (TextView) settingView.findViewById(
					R.id.id_tv_version);
			String versionName = SelfUpdateConfig.getVerName(this);
			tvVersion.setText("Android " + versionName + " 版");
			
			ivLogoSlotInSettingView = new ImageView[LOGO_SLOT_COUNT];
			ivLogoSlotInSettingView[0] = (ImageView)settingView.findViewById(R.id.id_iv_logo_slot_1);
			
			buttonHelp = (SettingButton) settingView.findViewById(R.id.button_help);
			buttonHelp.setButtonType(0);
			
			buttonRecommend = (SettingButton) settingView.findViewById(R.id.button_recommend);
			buttonRecommend.setButtonType(1);
			showRecommendIfNecessary();
			
			buttonSelfUpdate = (SettingButton) settingView.findViewById(R.id.button_self_update);
			buttonSelfUpdate.setButtonType(2);
			
			buttonVoiceLibDownload = (SettingDownloadVoiceLibButton) settingView.findViewById(R.id.button_voice_lib_download);
			buttonVoiceLibDownload.setButtonType(3);
			if ( ttsCap.isAllResourcesDownloaded() ) {
				buttonVoiceLibDownload.setDownloaded(true);
			}
			
			buttonUserNameSetting = (SettingButton) settingView.findViewById(R.id.button_user_name_setting);
			buttonUserNameSetting.setButtonType(4);
			
			buttonBackToMainMenuInSetting = (MyButton) settingView.findViewById(R.id.button_back_to_menu_in_setting);
			buttonBackToMainMenuInSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			
			buttonHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToHelpView();
				}
			});
			
			buttonRecommend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToTxBossRecommendView();
				}
			});
			
			buttonSelfUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateCheck.instance(context).checkUpdate(checkUpdateHandler);
				}
			});
			
			buttonVoiceLibDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ( Tools.isCpuTooSlow() ) {
						showLongToast("您的手机配置较低，无法使用该功能");
					} else if ( ttsCap.isAllResourcesDownloaded() ) {
						showShortToast("音库已下载");
					} else if ( !Tools.isNetworkConnected(HanziHeroActivity.this) ) {
						showShortToast("网络未连接");
					} else {
						switch ( ttsCap.getDownloadState() ) {
						// a download is already running: offer to cancel it
						case Downloading:
						case Waiting: {
							AlertDialog cancelDownloadDialog = new AlertDialog.Builder(HanziHeroActivity.this)
								.setTitle("取消下载")
								.setMessage("是否取消下载？")
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										ttsCap.cancelDownload();
									}
								})
								.setNegativeButton("否", null)
								.create();
							cancelDownloadDialog.setCanceledOnTouchOutside(false);
							cancelDownloadDialog.show();
							break;
						}
						
						default:
							ttsCap.setDownloadCapabilityListener(new Capability.DownloadCapabilityListener() {
								
								@Override
								public void onStart() {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.downloadStarted();
										}
									});
								}
								
								@Override
								public void onProgress(final int progress) {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.setDownloadProgress(progress);
										}
									});
								}
								
								@Override
								public void onFinish() {
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											buttonVoiceLibDownload.downloadFinished();
										}
									});
									HciCloudTTSController.getInstance().init(HanziHeroActivity.this);
								}
								
								@Override
								public void onError(final int errorCode) {
									Log.e("HanziHeroActivity", "errorCode = " + errorCode);
									runOnUiThread(new Runnable() {										
										@Override
										public void run() {
											
											switch ( errorCode ) {
											case 2:
												showShortToast("没有SD卡，无法下载");
												break;
											case 3:
												showShortToast("无法连接服务器");
												break;
											case 4:
												showShortToast("连接中断");
												break;
											case 5:
												showShortToast("取消下载");
												break;
											default: break;
											}
											buttonVoiceLibDownload.downloadStoppedOrCancelled();
										}
									});
								}
							});
							ttsCap.downloadCapabilityResources();
							break;
						}
					}
				}
			});			
			
			buttonUserNameSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToChangeNameView();
				}
			});
		}
		isInHall = false;
		TxPopupWindowManager.instance().clearAllWindow();
		for ( int i = 0; i < LOGO_SLOT_COUNT; ++i ) {
			if ( !logoPath[i].equals(LOGO_PATH_NULL) ) {
				ivLogoSlotInSettingView[i].setImageBitmap(getScaledBitmap(logoPath[i]));
			}
		}
		switch(ttsCap.getDownloadState()) {
		case Downloading:
		case Waiting:
			break;
		default:
			boolean isAllResourcesDownloaded = ttsCap.checkCapResourcesList();
			buttonVoiceLibDownload.setDownloaded(isAllResourcesDownloaded);
			break;
		}
		
		pushView(settingView);
	}



    private void showRecommendIfNecessary() {
        LinearLayout linearLayout = (LinearLayout) settingView.findViewById(R.id.setting_item_panel);
        if (isOutLinkOpen) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Tools.dip2px(this, 270.0F), Tools.dip2px(this, 240.0F));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundResource(R.drawable.bg_in_setting_show_recommend_item);
            buttonRecommend.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setBackgroundResource(R.drawable.bg_in_setting);
            buttonRecommend.setVisibility(View.GONE);
        }


        if (currentView == settingView) {
            settingView.invalidate();
        }
    }

    private void goToHelpView() {
        if (helpView == null) {
            helpView = layoutInflater.inflate(R.layout.help_view, null);

            buttonBackToMainMenuInHelp = (MyButton) helpView.findViewById(R.id.button_back_to_menu_in_help);
            buttonBackToMainMenuInHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInHall = false;
                    popView();
                }
            });

            helpTextView1 = (TextView) helpView.findViewById(R.id.help_text_1);
            helpTextView2 = (TextView) helpView.findViewById(R.id.help_text_2);

            TextView tvAboutText = (TextView) helpView.findViewById(R.id.id_tv_about_text);
            String aboutText = getString(R.string.about_content);
            String versionNamePlaceHolder = getString(R.string.version_name_place_holder);
            String versionName = SelfUpdateConfig.getVerName(this);
            aboutText = aboutText.replace(versionNamePlaceHolder, versionName);
            tvAboutText.setText(aboutText);
        }
        pushView(helpView);
    }

    private void goToTxBossRecommendView() {
        Intent intent = new Intent(self, TxBossRecommendActivity.class);
        self.startActivity(intent);
    }

    private void goToRecommendView() {
        if (recommendView == null) {
            recommendView = layoutInflater.inflate(R.layout.recommend_view, null);

            buttonBackToMainMenuInRecommend = (MyButton) recommendView.findViewById(R.id.button_back_to_menu_in_recommend);
            buttonBackToMainMenuInRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInHall = false;
                    popView();
                }
            });

            buttonRecItem1 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_1);
            buttonRecItem2 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_2);
            buttonRecItem3 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_3);
            buttonRecItem4 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_4);
            buttonRecItem5 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_5);
            buttonRecItem6 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_6);
            buttonRecItem7 = (MyImageButton) recommendView.findViewById(R.id.recommend_button_7);

            // 30001: the view handler opens the link carried in msg.obj
            buttonRecItem1.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem2.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "http://app.qiyi.com/common/qiyi317.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem3.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem4.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "http://download.example/public/download/VoiceBook.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem5.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "http://download.example/public/download/AlriLioInput.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });


            buttonRecItem6.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "http://download.example/public/download/ChineseDragonForDriver.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });

            buttonRecItem7.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    Message msg = new Message();
                    msg.what = MSG_RECOMMEND_CONFIRM;
                    msg.obj = "http://www.download.example/public/download/Voice_DouDiZhu.apk";
                    viewChangingHandler.sendMessage(msg);
                }
            });
        }
        pushView(recommendView);
    }

    private void goToSendEmailView() {
        if (sendEmailView == null) {
            sendEmailView = layoutInflater.inflate(R.layout.view_send_email, null);

            initSendEmailView(sendEmailView);
        }


        tvOnePronMultiCharModePoints.setText(String.valueOf(totalPointsOfOnePronMultiCharMode));
        tvOnePronMultiCharModeCorrectRatio.setText(userInfo.calculateCorrectRatio());

        tvScoreModePoints.setText(String.valueOf(computeScoreModeTotalScore()));


        etSenderEmailAddress.clearFocus();
        etAge.clearFocus();
        etContactNumber.clearFocus();
        etAdvice.clearFocus();

        TxPopupWindowManager.instance().clearAllWindow();
        isInHall = false;
        pushView(sendEmailView);
    }

    private void goToJoinGameView() {
        if (joinGameView == null) {
            joinGameView = layoutInflater.inflate(R.layout.screen_shot_and_join_game_view, null);

            buttonBackToMainMenuInJoinGame = (MyButton) joinGameView.findViewById(R.id.button_back_to_menu_in_join_game);
            buttonBackToMainMenuInJoinGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });

            buttonScreenShot = (MyButton) joinGameView.findViewById(R.id.button_screen_shot);
            buttonScreenShot.setOnClickListener(new FastClicksProtectionOnClickListener() {
                @Override
                public void click() {
                    screenShot();
                }
            });

            scoreTotalAllInJoinGame = (TextView) joinGameView.findViewById(R.id.total_score_in_join_game);
        }
        isInHall = false;
        TxPopupWindowManager.instance().clearAllWindow();
        scoreTotalAllInJoinGame.setText("总积分：" + totalPointsOfOnePronMultiCharMode);
        pushView(joinGameView);
    }

    private void goToRankView() {
        if (rankView == null) {
            rankView = layoutInflater.inflate(R.layout.view_rank, null);
            initRankView(rankView);
        }

        tvUserNameInRankView.setText(userInfo.userName);
        tvUserPointsInRankView.setText(String.valueOf(totalPointsOfOnePronMultiCharMode));


        int userLevelIndex = getUserLevelIndex(totalPointsOfOnePronMultiCharMode);
        tvUserLevelInRankView.setText(userLevelName.get(userLevelIndex));

        tvUserCorrectRatioInRankView.setText(userInfo.calculateCorrectRatio());

        ivHeadInRankView.setImageResource(HEAD_DRAWABLE_ID[userLevelIndex]);

        boolean isNetWorkConnected = Tools.isNetworkConnected(this);

        // isAlriLioSDKInited is set only by the SDK init callbacks, so until one of them has run,
        // the rank view shows the local list even with a working network.
        if (isNetWorkConnected && isAlriLioSDKInited) {
            clearRemoteRankList();
            uploadHighScore();

            btnRankTop.setVisibility(View.VISIBLE);
            btnRankMe.setVisibility(View.VISIBLE);
            isLocalRankList = false;
        } else {

            generateLocalListIncludeMe();
            btnRankTop.setVisibility(View.INVISIBLE);
            btnRankMe.setVisibility(View.INVISIBLE);


            btnRankShare.setVisibility(View.INVISIBLE);
            isLocalRankList = true;
            if (isLocalRankListTipShow) {
                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                        .setMessage("当前显示的是本地排行榜，如需查看联机排行榜，请在确认已连接网络后重新启动“汉字英雄”")
                        .setPositiveButton("确定", null)
                        .setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isLocalRankListTipShow = false;
                                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(KEY_IS_LOCAL_RANK_LIST_TIP_SHOW, isLocalRankListTipShow);
                                editor.commit();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }

        shareView.setOnItemSelectedListener(new ShareView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int shareType) {
                // 3: e-mail, -1: cancelled, 0: WeChat friend, 1: WeChat moments, 2: Weibo
                if (shareType == 3) {
                    viewChangingHandler.sendEmptyMessage(MSG_CLOSE_SHARE_BOARD);
                } else if (shareType != -1) {


                    if (shareType == 0) {
                        if (!WechatMgr.instance().isSupportWX()) {
                            viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX);
                            return;
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                loadingHandler.sendEmptyMessage(MSG_SHARING);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String shareContent = getShareContentInRank();
                                Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
                                int ret = WechatMgr.instance().sendImageReqToWX(shareContentImg, shareContent);
                                if (ret != 0) {
                                    loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
                                } else {
                                    loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
                                    shareContentImg.recycle();
                                    Looper.loop();
                                }
                            }
                        }.start();
                    }
                    if (shareType == 1) {
                        if (!WechatMgr.instance().isSupportFriendCircle()) {
                            viewChangingHandler.sendEmptyMessage(MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE);
                            return;
                        }
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                loadingHandler.sendEmptyMessage(MSG_SHARING);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                String shareContent = getShareContentInRank();
                                Bitmap shareContentImg = ScreenShot.shootForResult(HanziHeroActivity.this);
                                int ret = WechatMgr.instance().sendImageReqToWXFriendCircle(shareContentImg, shareContent);
                                if (ret != 0) {
                                    loadingHandler.sendEmptyMessage(MSG_WECHAT_SHARE_ERROR);
                                } else {
                                    shareContentImg.recycle();
                                    loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
                                    Looper.loop();
                                }
                            }
                        }.start();
                    }

                    if (shareType == 2) {
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                WeiboMgr.instance().shareToWeibo();
                                Looper.loop();
                            }
                        }.start();
                    }
                }
            }
        });


        pushView(rankView);
    }


    private void initAlriLioSDK() {
        InitListener initListener = new InitListener() {
            @Override
            public void onSdkError(TxError error) {
                isAlriLioSDKInited = false;
            }

            @Override
            public void onFail(int code, String message) {
                Log.e("HanziHeroActivity", "onFail (" + code + ") " + message);
                isAlriLioSDKInited = false;
            }

            @Override
            public void onSuccess(int code, String message, List<BindUserInfo> bindUserInfos) {

                Log.i("HanziHeroActivity", "onSuccess (" + code + ") " + message);
                for (BindUserInfo bui : bindUserInfos) {
                    int eid;
                    int txid;
                    int type;
                    eid = bui.getEid();
                    txid = bui.getTxid();
                    type = bui.getType();

                    Log.w("HanziHeroActivity", "eid = " + eid);
                    Log.w("HanziHeroActivity", "txid = " + txid);
                    Log.w("HanziHeroActivity", "type = " + type);

                    userInfo.eId = eid;
                    userInfo.txId = txid;
                }

                isAlriLioSDKInited = true;
                getAppSwitchState();
                linkToHighScoreServerIfCan();
            }

            @Override
            public void onBindedAlready() {
                Log.i("HanziHeroActivity", "onBindedAlready");
                isAlriLioSDKInited = true;
                getAppSwitchState();
                linkToHighScoreServerIfCan();
            }
        };
        // The listener may be called after this returns. Until then, isAlriLioSDKInited keeps its
        // current value.
        TxBossAccount.init(this, "producation", 30, "YOUR_TXBOSS_APP_KEY", 39, initListener);
    }
	private void getLogo() {
		ArrayList<Integer> locationIdList = new ArrayList<Integer>();
		for (int i = 0; i < LOGO_SLOT_COUNT; i++) {
			locationIdList.add(i+1);
		}
		final GetLogoUrlTask getLogoUrlTask = new GetLogoUrlTask(this, locationIdList);
		getLogoUrlTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					logoList = getLogoUrlTask.getLogoList();
					if (logoList != null) {
						for (final Logo logo : logoList) {
							String strUrl = logo.getUrl();
							final int locationIndex = logo.getLocationId() - 1;
							if (locationIndex < 0 || locationIndex >= logoPath.length || locationIndex >= ivLogoSlot.length) {
								continue;
							}
							if (!Tools.isStringEmpty(strUrl)) {
								int lastSlashIndex = strUrl.lastIndexOf("/");
								final String fileName = strUrl.substring(lastSlashIndex + 1, strUrl.length());
								if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)
										|| fileName.indexOf('\\') >= 0) {
									continue;
								}
								String path = DownloadTask.DOWNLOAD_PATH + File.separator + "Logo";
								DownloadTask downloadTask = new DownloadTask("http://" + strUrl, fileName, path);
								final String downloadPath = path;
								downloadTask.setDownloadTaskListener(new DownloadTask.DownloadTaskListener() {
									@Override
									public void onStart(long fileSize) {
									}
									@Override
									public void onProgress(int percent,
											long downloadSize) {
									}
									@Override
									public void onFinish() {
										// store logo save path
										final String logoSavePath = downloadPath + File.separator + fileName;
										logoPath[locationIndex] = logoSavePath;
										runOnUiThread(new Runnable() {
		        							@Override
		        						    public void run() {
		        						    	int index = locationIndex;
		        						    	ivLogoSlot[index].setImageBitmap(getScaledBitmap(logoSavePath));
		        						    	if (ivLogoSlotInSettingView != null && index < ivLogoSlotInSettingView.length
		        						    			&& ivLogoSlotInSettingView[index] != null) {
		        						    		//setting view might be removed
		        						    		ivLogoSlotInSettingView[index].setImageBitmap(getScaledBitmap(logoSavePath));
		        						    	}
		        						    }
		    							}); 
										
										// update share preference
										SharedPreferences preferences = getPreferences(MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString(KEY_LOGO_PATH + logo.getLocationId(), logoSavePath);
										editor.commit();
									}
									@Override
									public void onError(int errorCodeId) {
									}
								});
								downloadTask.execute();
							}
						}
					}
				}
			}
		});
		getLogoUrlTask.execute();
	}
	private void getAppSwitchState() {
		final GetAppSwitchStateTask getAppSwitchStateTask = new GetAppSwitchStateTask(this);
		getAppSwitchStateTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				isOutLinkOpen = getAppSwitchStateTask.getAppSwitchState(0);
				viewChangingHandler.sendEmptyMessage(MSG_GET_APP_SWITCH_STATE_FINISH);
			}
		});
		getAppSwitchStateTask.execute();
	}
    private void deleteMyScoreInHighScoreServer() {
    	DeleteMyScoreTask deleteTask = new DeleteMyScoreTask(this);
    	deleteTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				Log.i("HanziHeroActivity", "deleteMyScoreInHighScoreServer() return " + isSuccessful);
			}
		});
    	deleteTask.execute();
    }
	
    private void linkToHighScoreServerIfCan() {
    	CheckHighScoreServerStateTask checkTask = new CheckHighScoreServerStateTask(this);
    	checkTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				isHighScoreServerOn = isSuccessful;
				if (isFirstTimeRun) {
					isFirstTimeRun = false;
					deleteMyScoreInHighScoreServer();
				}
				getLogo();
			}
		});
    	checkTask.execute();
    }
    
    // upload high score
    private void uploadHighScore() {
    	startLoadingData();
    	UploadHighScoreTask uploadTask = new UploadHighScoreTask(this, 
    			userInfo.userName, totalPointsOfOnePronMultiCharMode, Tools.losePercentageSign(userInfo.calculateCorrectRatio()));
    	uploadTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					Log.i("HanziHeroActivity", "积分上传成功");
				}
				 else {
						Log.e("HanziHeroActivity", "积分上传失败");
					}
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
				viewChangingHandler.sendEmptyMessage(MSG_GET_HIGH_SCORE_LIST);
			}
		});
    	uploadTask.execute();
    }
    
    private void getHighestScoreList() {
    	// get highest 50 records 
    	getHighScoreList(1, 0, 49);
    	lvRank.setSelection(0);
    }
    private void getHighScoreList(final int startRanking, final int stepUp, final int stepDown) {
    	if (isLoadingData) {
    		// loading data, so drop the request
    		return;
    	}
    	startLoadingData();
    	final GetHighScoreListTask getTask = new GetHighScoreListTask(this, startRanking, stepUp, stepDown);
    	getTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					List<RankingItem> rankList =  getTask.getRankingList();
					if (rankList == null || rankList.size() < (stepUp + stepDown + 1)) {
						if (stepDown == 0) {
							isNoMoreDataUpwardsFromHighScoreServer = true;
						} else {
							isNoMoreDataDownwardsFromHighScoreServer = true;
						}
					}
					if (rankList == null) {
						rankList = new ArrayList<RankingItem>();
					}
					if (remoteRankList == null) {
						remoteRankList = rankList;
					} else if (stepDown == 0) {
						// add to 0 index
						remoteRankList.addAll(0, rankList);
					} else {
						remoteRankList.addAll(rankList);
					}
					
					final int rankListLength = rankList.size();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshRankList(remoteRankList);
							int length = remoteRankList.size();
							for (int i = 0; i < length; i++) {
								RankingItem item = remoteRankList.get(i);
								if (item.isSelf()) {
									rankListAdapter.setMyRanking(item.getRanking());
									break;
								}
							} 
							if (stepDown == 0) {
								lvRank.setSelection(rankListLength+1);
							}
						}
						
					});
					
				}
				else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLongToast(R.string.high_score_synchronizing);	
						}
					});
				}	
				
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
			}
		});
    	getTask.execute();
    }

	private void getMyRankingScoreList() {
    	if (isLoadingData) {
    		// loading data, so drop the request
    		return;
    	}
    	startLoadingData();
    	
    	final int stepUp = LIST_ITEM_COUNT_BEFORE_ME;
    	final int stepDown = LIST_ITEM_COUNT_AFTER_ME;
    	final GetMyRankingScoreListTask getMyRankTask = new GetMyRankingScoreListTask(this, stepUp, stepDown);
    	getMyRankTask.setOnResultListener(new AlriLioSDKTask.OnResultListener() {
			
			@Override
			public void onResult(boolean isSuccessful) {
				if (isSuccessful) {
					remoteRankList = getMyRankTask.getRankingList();
					if (remoteRankList == null) {
						remoteRankList = new ArrayList<RankingItem>();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							refreshRankList(remoteRankList);
							int length = remoteRankList.size();
							// ends at length when no own entry is found
							int myRankingIndex;
							for (myRankingIndex = 0; myRankingIndex < length; myRankingIndex++) {
								RankingItem item = remoteRankList.get(myRankingIndex);
								if (item.isSelf()) {
									rankListAdapter.setMyRanking(item.getRanking());
									break;
								}
							} 
							if (myRankingIndex < stepUp) {
								isNoMoreDataUpwardsFromHighScoreServer = true;
							}
							if ( ((length-1) - myRankingIndex) < stepDown) {
								isNoMoreDataDownwardsFromHighScoreServer = true;
							}
							lvRank.setSelection(myRankingIndex);
						}
					});
					
				}
				else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLongToast(R.string.high_score_synchronizing);	
						}
					});
				}
				runOnUiThread(new Runnable() {
		        	@Override
		            public void run() {
		        		finishLoadingData();
		            }
				}); 
			}
		});
    	getMyRankTask.execute();
    }
    private void refreshRankList(List<RankingItem> rankList) {
    	if (rankListAdapter == null) {	
        	rankListAdapter = new RankListAdapter(this, rankList);
        	lvRank.setAdapter(rankListAdapter);
    	}
    	else {
    		rankListAdapter.setRankList(rankList);
    		rankListAdapter.notifyDataSetChanged();
    	}	
    }
    

    @Override
    public void onPause()
    {
        super.onPause();
        isGamePaused = true;
        saveUserInfo();
        if (currentView == playView) {
            if (currentPlayMode == PLAY_MODE_ONE_PRON_MULTI_CHAR) {
            	// save record
            	currentOnePronMultiCharModeStage.saveWrittenCharactersCountRecordIfNecessary();
            }
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if ( !(isDoingSharing || isDoingCharge) ) {
        	// while sharing or charging the game stays paused
        	isGamePaused = false;
        }
    }
	private void showShortToast(int strId) {
	    showShortToast(getString(strId));
	}
	private void showShortToast(String text) {
		if(toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	private void showLongToast(int strId) {
	    showLongToast(getString(strId));
	}
	
    private void showLongToast(String text) {
        if(toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }
    
    private void cancelToast() {
        if(Build.VERSION.SDK_INT < 14) {
	    	if (toast != null) {
	    		toast.cancel();
	    	}
	    }
    }
    
    private String trimUserName(String userName) {
    	if (userName.length() > 4) {
			userName = userName.substring(0, 4);
			userName = userName + "..";
		}
    	return userName;
    }
    
    private void saveEnterTimes(int enterTimes) {
        // store enterTimes
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_ENTER_TIMES, enterTimes);
        editor.commit();
    }
    
    private Bitmap getScaledBitmap(String path) {
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * dm.density);
        return BitmapFactory.decodeFile(path, options);
    }
	
    private void goToScoreMode() {
    	if (!HciCloudController.instance().isCapabilityOk()) {
    		loadingHandler.sendEmptyMessage(MSG_HCI_CLOUD_INIT_FAILED);
    	} else {
    		if (isMissingDic) {
    			viewChangingHandler.sendEmptyMessage(MSG_HCI_CLOUD_HWR_MISSING_DIC);
    			return;
    		}
        	new Thread() {
            	public void run() {
        			// The thread gets its own Looper, which quits before Looper.loop() at the end,
        			// so the loop returns and the thread ends. The cancel path returns before loop()
        			// and never sends 9999.
        			Looper.prepare();
        			currentPlayMode = PLAY_MODE_SCORE; 
        			loadingHandler.sendEmptyMessage(MSG_LOADING_LOCAL_QUESTIONS);
        			if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
        				LocalQuestions.importLocalQuestions(HanziHeroActivity.this);
        				if (isLoadingCanceled) {
        	        		isLoadingCanceled = false;
        	        		return;
        	        	}
        				isInHall = false;
        				initScoreModeStageList();
        				// 12 stages per page
        				int maxPage = (int)Math.ceil(GridViewAdapterStageInScoreMode.mData.size()/PAGE_SIZE_SCORE_MODE);
            			createStagePageNumber(layoutBottomInScoreMode, maxPage);
            			viewChangingHandler.sendEmptyMessage(MSG_CLEAR_STORED_WINDOWS);
            			Message msg = new Message();
            			msg.what = MSG_SET_CONTENT_VIEW_CALL_METHOD;
            			msg.obj = scoreStageSelectView;
            			viewChangingHandler.sendMessage(msg);
        			} else {
        				isInHall = false;
        				if (DataLoader.isNeedReloadData(PLAY_MODE_SCORE)) {
                	        initScoreModeStageList();
        				} else {
        					initScoreModeLite();
        				}
        				int maxPage = (int)Math.ceil(GridViewAdapterStageInScoreMode.mData.size()/PAGE_SIZE_SCORE_MODE);
            			createStagePageNumber(layoutBottomInScoreMode, maxPage);
            			viewChangingHandler.sendEmptyMessage(MSG_CLEAR_STORED_WINDOWS);
            			Message msg = new Message();
            			msg.what = MSG_SET_CONTENT_VIEW_CALL_METHOD;
            			msg.obj = scoreStageSelectView;
            			viewChangingHandler.sendMessage(msg);
        			}	
        			loadingHandler.sendEmptyMessage(MSG_LOADING_DONE);
        			Looper.myLooper().quit();
                    Looper.loop(); // Loop in the message queue  
     
            	}

            }.start();
    	}
    }

    
    public int getDisplayScreenHeight() 
    { 
        Method mGetDisplay; 
        int height = 0;
        DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics); 
        int ver = Build.VERSION.SDK_INT; 
        if (ver < 13) {
        	height = metrics.heightPixels;
		} 
        else if (ver == 13) {
			try {
				mGetDisplay = display.getClass().getMethod("getRealHeight");
				height = (Integer)mGetDisplay.invoke(display); 
			} catch (Exception e) { 
	            e.printStackTrace(); 
	        }
		}
        else if (ver > 13) {
			try {
				mGetDisplay = display.getClass().getMethod("getRawHeight");
				height = (Integer)mGetDisplay.invoke(display); 
			} catch (Exception e) { 
	            e.printStackTrace(); 
	        }
		}
        return height; 
    }

    private boolean isStatusBarVisible(){ 
        Rect rc = new Rect(); 
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rc); 
        int screenHeight = getDisplayScreenHeight();
        int statusbarHeight = screenHeight - rc.height();
        if (statusbarHeight == 0) {
			return false;
		} else {
			return true;
		}
    } 
    
	private void dismissChargeTipDialog() {
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
    		setDoingChargeFlags(false);
		}
	}
	private void startLoadingData() {
		isLoadingData = true;
		pbLoadingRankList.setVisibility(View.VISIBLE);
		lvRank.setVisibility(View.INVISIBLE);
	}
	
	private void finishLoadingData() {
		isLoadingData = false;
		pbLoadingRankList.setVisibility(View.GONE);
		lvRank.setVisibility(View.VISIBLE);
	}
}
