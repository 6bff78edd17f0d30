package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.ScrollLayout;
import com.velvalia.database.StageNode;
import com.velvalia.dialog.MapDialog;
import com.velvalia.dialog.MyDialog;
import com.velvalia.dialog.StageDialog;
import com.velvalia.hanzihero.txboss.Logo;
import com.velvalia.hcicloud.Capability;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.FixedCharacterCountTextSizeSelfAdaptTextView;
import com.velvalia.widget.GridViewAdapterPerson;
import com.velvalia.widget.GridViewAdapterPhase;
import com.velvalia.widget.GridViewAdapterStageInScoreMode;
import com.velvalia.widget.MainMenuButton;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.QuestionInfoView;
import com.velvalia.widget.RankListAdapter;
import com.velvalia.widget.RankingItem;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.SettingButton;
import com.velvalia.widget.SettingDownloadVoiceLibButton;
import com.velvalia.widget.ShareView;
import com.velvalia.widget.StageButtonInPlayView;
import com.velvalia.widget.StrokeView;
import com.velvalia.widget.TextSizeSelfAdaptButton;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
    
    // 加载线程，可被强制取消
    private class LoadingThread extends Thread {
        /**
         * Each LoadingThread has its own flag starting at false, so cancelling one load does not
         * mark a later thread as cancelled.
         */
        boolean isForcedCanceled = false;

        public LoadingThread() {
        }
    }
    
    // 关卡倒计时：每次执行减少剩余时间（暂停时不减），并通知界面刷新；时间用完则停止计时
    private class StageTimeCountdownTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, not the UI thread, so it only changes the counter
            // and leaves every view update to the handler message.
            if (curStageRemainingTime > 0) {
                // While paused the tick still fires and still posts MSG_COUNT_DOWN_TIME, but the
                // remaining time stays where it is. Pausing freezes the countdown without stopping
                // the timer.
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
     * Static, so there is one value for the whole process, shared by every instance of this
     * activity.
     */
    public static HanziHeroActivity self;
    
    public final static int MSG_DISMISS_POPUP_WINDOW = 1;
    public final static int MSG_VIEW_ANIMATION_OUT = 2;
    public final static int MSG_VIEW_ANIMATION_IN = 3;
    public final static int MSG_SET_CONTENT_VIEW = 4;
    public final static int MSG_SET_CONTENT_VIEW_CALL_METHOD = 5;
    public final static int MSG_GO_TO_PERSON_LIST = 6;
    
    // 自动进入下一个选手的提示
    public final static int MSG_WAITING_NEXT_PERSON = 7;
    public final static int MSG_CHANGE_NEXT_PERSON_QUESTION_ONLY = 8;    //只前进问题
    public final static int MSG_CHANGE_NEXT_PERSON_ALL = 9;    //同时前进问题和选手
    
    public final static int MSG_IMPORT_LOCAL_QUESTIONS_FAILED = 10;
    public final static int MSG_IMPORT_PASSED_QUESTIONS_FAILED = 11;
    public final static int MSG_IMPORT_TIME_LINE_FAILED = 12;
    public final static int MSG_LIVE_MATCH_OVER = 13;
    public final static int MSG_LIVE_MATCH_OVER_ALREADY = 14; // 直播已结束，不允许进入直播
    public final static int MSG_COMPUTE_TOTAL_SCORE = 15; // 进关或回答完一个问题后，重新计算总分及其他得分项目
    public final static int MSG_CLEAR_STORED_WINDOWS = 16; // 清理上个或几个view，在退出直播等情况下
    public final static int MSG_DIR_DIALOG_CLOSE = 17;
    public final static int MSG_REFRESH_PLAY_VIEW = 18; // 刷新学习娱乐模式的关卡界面
    public final static int MSG_PLAYER_SLOWER = 19; //玩家回答太慢，判输
    public final static int MSG_PLAYER_STILL_IN_MATCH = 20; //玩家回答完最后一个问题，但比赛还未结束
    public final static int MSG_DIR_DIALOG_SHOW = 21;
    public final static int MSG_SDCARD_UNMOUNTED = 22;    //SD卡已拔出
    public final static int MSG_COUNT_DOWN_TIME = 23;    //倒计时器
    public final static int MSG_PROCEED_DIALOG = 24;    //进行剧情对话
    public final static int MSG_GET_HIGH_SCORE_LIST = 25;    //获取高分榜消息，在成绩对话框上点击高分榜时
    public final static int MSG_GET_APP_SWITCH_STATE_FINISH = 26;    //判断是否需要打开"推荐"按钮
    
    /**
     * Update and network codes sit at 100000 and above, far from the small view codes, so the two
     * ranges do not overlap.
     */
    public final static int MSG_CHECK_IS_NEED_UPDATE = 110001;    // 检查是否需要更新
    
    public final static int MSG_NEED_UPDATE_DATA = 110000;
    public final static int MSG_NET_WORK_DOWN = 100000;
    public final static int MSG_NET_WORK_RECOVER = 100001;
    public final static int MSG_UPDATE_DATA = 110002;
    
    public final static int MSG_QUESTION_RESULT=0;    //消息_问题结果
    /**
     * Shares the value 0 with MSG_QUESTION_RESULT. The two cannot both be case labels in one
     * switch, and the what field alone cannot tell them apart.
     */
    public final static int MSG_LOADING_LOCAL_QUESTIONS=0;    //消息_加载本地问题
    /**
     * The only negative message code here, so it never equals any other code in this class.
     */
    public final static int MSG_LOADING_RESOURCES_WITH_CANCEL = -1; // 加载本地所有资源，带取消功能
    /**
     * Equal to MSG_DISMISS_POPUP_WINDOW (1), so it cannot share a switch with that code either.
     */
    public final static int MSG_LOADING_RESOURCES = 1; // 加载本地所有资源，不带取消功能
    public final static int MSG_LOADING_DONE = 9999;    //消息_装载完毕
    public final static int MSG_INIT_DONE = 9998;    //消息_初始化完毕
    public final static int MSG_HCI_CLOUD_HWR_MISSING_DIC = 99999;
    
    public final static int MSG_START_LIVE = 99; // 开始直播
    public final static int MSG_END_LIVE = 100; // 直播结束
    
    public final static int MSG_SCREEN_SHOT_DONE = 20000; //截完屏幕图
    public final static int MSG_SCREEN_SHOT_BEGIN = 20001; //开始截图
    
    public final static int MSG_TIME_INIT_FAILED = 300; //时光初始化失败
    
    /********************* 错误码 *************************/
    public static final int MSG_HCI_CLOUD_INIT_FAILED = 40000; // HCI Cloud的初始化错误码
    
    /*********************分享不支持**************************/
    public final static int MSG_NOT_SUPPORT_WX=401;//微信不支持分享功能
    public final static int MSG_NOT_SUPPORT_WX_FRIEND_CIRCLE=402;//微信朋友圈不支持分享功能
    public final static int MSG_NOT_SUPPORT_WEIBO=403;//微博不支持分享功能
    /*********************微信分享**************************/
    public final static int MSG_WECHAT_SHARE_ERROR=50000;//微信分享失败
    public final static int MSG_WECHAT_FRIEND_CIRCLE_SHARE_ERROR=50004;//微信朋友圈分享失败
    public final static int MSG_WEIBO_SHARE_ERROR=50001;//微博分享失败
    public final static int MSG_WECHAT_FRIEND_CIRCLE_SHARE_SUCCEED=50003;//微信朋友圈分享成功
    public final static int MSG_WEIBO_SHARE_SUCCEED=50002;//微博分享成功
    
    /******************* 推荐列表 *********************/
    public final static int MSG_RECOMMEND_NULL=30000; //推荐列表为空
    public final static int MSG_RECOMMEND_CONFIRM=30001; //推荐列表
    
    public final static int MSG_SHARING = 499; // 分享中
    public final static int MSG_CLOSE_SHARE_BOARD = 400; // 关闭分享面板
    public final static int MSG_CLOSE_SHARE_BOARD_AND_DO_SHARE = 498; // 关闭分享面板并进行截图分享
    public final static int MSG_WAITTING_VIEW_BRING_TO_FRONT = 200; // 等待界面置于前台
    /********************* end *************************/

    public final static String LOGO_PATH_NULL = "LOGO_PATH_NULL"; // 默认的空LOGO
    public final static String KEY_LOGO_PATH = "KEY_LOGO_PATH";
    public final static int LOGO_SLOT_COUNT = 1;
    /**
     * Static and shared by the whole process. They stay 0 until something assigns them.
     */
    public static int screenWidth, screenHeight;
    /**
     * 数据版本
     */
    public static int dataVersionQuestions = 0;
    public static int dataVersionTimeLine = 0;
    public static boolean isInHall = true;
    
    /**
     * Static lists, so they outlive any single activity instance and are shared by all of them.
     */
    public static List<Phase> phaseListQuestionPassedMode = new ArrayList<Phase>(); // 答题通关 关卡列表
    public static List<Phase> phaseListLiveMatchMode = new ArrayList<Phase>(); // 频道PK 关卡列表
    
    public static final int PLAY_MODE_SCORE = 0; //记分
    public static final int PLAY_MODE_QUESTION_PASSED = 1; //答题过关
    public static final int PLAY_MODE_LIVE_MATCH = 2; //频道PK
    public static final int PLAY_MODE_ONE_PRON_MULTI_CHAR = 3; //一音多字
    /**
     * Holds one of the PLAY_MODE_* values 0 to 3 and starts in score mode.
     */
    public static int currentPlayMode = PLAY_MODE_SCORE;
    
    /**
     * This string is the key the stored version is saved under. Changing it leaves the value saved
     * under the old key unread.
     */
    private static final String KEY_DIC_VER = "HanziHero_Dic_Ver";// 汉字库数据版本号key值
    /**
     * SharedPreferences文件中key值，(iWrite 6.0)新语法树文件夹中的dic_iwrite_6_0.dic的版本号
     */
    private static final String SP_IWRITE_DIC_VERSION = "HanziHero_iWrite6_dic_version";
    
    public static boolean isMissingDic = false; // 是否缺少数据
    
    /**
     * One static flag for the whole process, separate from the per-thread isForcedCanceled.
     */
    public static boolean isLoadingCanceled = false; // 是否已取消加载
    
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
    private static final int DIALOG_TYPE_STAGE = 0;
    private static final int DIALOG_TYPE_MAP_BEGIN = 1;
    private static final int DIALOG_TYPE_MAP_END = 2;
    
    public static final int BONUS = 300;
    public static final int STAGE_TIME = 150;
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
    /**
     * 20 rows before and 29 after add up to 49, one less than the 50 fetched in a single load.
     */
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
    /**
     * 10 * 1000 = 10000. DIALOG_STEP_MAX_TIME below is 3 * 1000 = 3000 in the same unit.
     */
    private static final int AIQIYI_AD_MAX_DISPLAY_TIME = 10 * 1000; // 爱奇艺广告最长显示时间
    private static final int DIALOG_STEP_MAX_TIME = 3 * 1000;
    
    private View mainView;
    private View playView;
    private View questionPassedPersonSelectView;
    private View joinGameView;
    private View onePronMultiCharModeStageSelectView;
    private View scoreStageSelectView;
    private View questionPassedPhaseSelectView;    //答题关卡活动界面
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
    
    private HanziStage currentStage;
    
    public QuestionInfoView questionView;
    
    //直播界面
    private View enemyView;
    private ImageView ivEnemyHead;
    private CandidateView candidateView;
    private MyImageButton buttonGetAnswer;
    private StrokeView strokeView;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvName;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvLevel;
    private TextView tvBonusTime;
    private TextView tvMeTalk;
    private TextView tvEnemyTalk;
    private FixedCharacterCountTextSizeSelfAdaptTextView tvCorrectRatio;
    private ImageView cbTextSkipPlot, cbButtonSkipPlot;
    
    private HashMap<String, Bitmap> enemyHeads;
    private ImageView ivHead;
    private ImageView ivClock;
    private ImageView imgCur;
    private MyImageButton buttonShareTo;
    private MyImageButton btnBackInRankView, buttonRecItem1, buttonRecItem2, buttonRecItem3,
            buttonRecItem4, buttonRecItem5, buttonRecItem6, buttonRecItem7;
    private MyImageButton btnRankShare;
    
    private MyButton buttonOnePronMultiCharMode, buttonPassedMatch, buttonScore,
            buttonBackToMainMenuInQuestionPassedPerson, buttonBackToMainMenuInQuestionPassed,
            buttonBackToMainMenuInJoinGame, buttonBackToMainMenuInScoreMode;
    private MyButton buttonBack;
    private MyButton buttonScreenShot;

    private Toast toast;
    private Button btnRankTop, btnRankMe;
    private ImageButton btnRead;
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
    private ImageView ivHeadInRankView, ivReadingAnim, ivNextStageUnlocked;
    private TextView stageScore, scoreTotalAllInMain, scoreTotalAllInJoinGame;
    private Animation animTimeBonus;

    private SettingButton buttonUserNameSetting;
    private SettingDownloadVoiceLibButton buttonVoiceLibDownload;
    private SettingButton buttonSelfUpdate;
    
    /**
     * ttsCap发音帮助
     */
    private Capability ttsCap;  

    private GridView questionPassedItemGridView, questionPassedPersonItemGridView;
    private GridView scoreStageItemGridView;

    private GridViewAdapterPhase adapterPhase;
    private GridViewAdapterPerson adapterPerson; // 答题过关界面
    private GridViewAdapterStageInScoreMode adapterInScoreMode; // 记分界面
    private TextView questionPassedPersonTotalScoreView;
    private ScrollLayout curPageInQuestionPassedPerson;
    private ScrollLayout curPageInQuestionPassed;
    private ScrollLayout curPageInScoreMode;
    private LinearLayout layoutBottomInQuestionPassed;
    private LinearLayout layoutBottomInQuestionPassedPerson;
    private LinearLayout layoutBottomInScoreMode;

    private ImageView ivLeftArrow, ivRightArrow;
    private ImageView[] ivPageIndexBalls, ivStars;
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
    private AlertDialog mTipDialog;
    
    //答题过关数据
    private int[] mapStarCount; // 每个地图所获得的星数
    private int lastUnlockMapIndex; // 记录最后一次解锁的地图index
    private int lastSeenStageDialogIndex;
    private int lastSeenMapBeginDialogIndex;
    private int lastSeenMapEndDialogIndex;
    
    private ProgressDialog pBar;
    private AnimationDrawable animReading;
    private int pageCount;
    private ImageView ivAiqiyiAd;
    private StageTimeCountdownTask stageTimeCountdownTask;
    private Timer stageTimer;
    
    private Timer dialogTimer;
    private TimerTask dialogTimerTask;
    
    private MyImageButton ivAiqiyiAdClose;
    private boolean isCountdownTimerRunning;
    private boolean isGamePaused;
    private EditText etName;
    
    private OnePronMultiCharModeMapView onePronMultiCharModeMapView;
    private StageNode currentOnePronMultiCharModeStage;
    private int totalPointsOfOnePronMultiCharMode;
    private MyDialog currentOnePronMultiCharModeDialog;
    private boolean isOutLinkOpen;
    private boolean isGoToNextStage;
    
    private ArrayList<StageDialog> stageDialogs;
    private ArrayList<MapDialog> mapBeginDialogs, mapEndDialogs;
    private ArrayList<StageNode> stageNodes;
    
    private boolean isAlriLioSDKInited;
    private LoadingThread currentLoadingThread;
    private int dialogStep;
    private int[][] stageNodeXCoordinates, stageNodeYCoordinates;
    
    private ScoreModeMapView scoreModeMapView;
    private int curStagePoints;
    private int curStageBuyAnswerTimes;
    /**
     * Decremented by StageTimeCountdownTask on the timer thread and shown when MSG_COUNT_DOWN_TIME
     * is handled. The countdown ends once it is no longer positive.
     */
    private int curStageRemainingTime;
    private int curStageBuyRecoverAllStageTimeTimes;
    private int curStageBuyAddTimeTimes;
    private int curMapPageIndex;
    
    //计费  
    private GameInterface.IPayCallback billingCallback;
    
    //分享
    private ShareView shareView;
    private PopupWindow popupWindowShare;
    
    private boolean isFirstTimeRun;
    private int enterTimes;
    private boolean isScoreModeUnlocked;
    private boolean isLocalRankListTipShow;
    
    // 排行榜
    private ListView lvRank;
    private RankListAdapter rankListAdapter;
    private ProgressBar pbLoadingRankList;
    private List<RankingItem> remoteRankList, localRankList;
    private boolean isLocalRankList, isNoMoreDataUpwardsFromHighScoreServer,
            isNoMoreDataDownwardsFromHighScoreServer, isLoadingData, isHighScoreServerOn;
    
    
    private LayoutInflater layoutInflater;
    
    private Context context;
    
    // 是否正在进行计费
    private boolean isDoingCharge, isDoingSharing;
    
    private EditText etContactNumber, etSenderEmailAddress, etAdvice, etAge;
    private TextView tvAnswer, helpTextView1, helpTextView2;
    private MyButton buttonGotoWeb, buttonBaoMing;
    private Button buttonSendEmail;
}
