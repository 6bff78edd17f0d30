package com.velvalia.hanzihero;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.DrawableMgr;
import com.velvalia.Utils.NetWorkStateMgr;
import com.velvalia.Utils.Tools;
import com.velvalia.Utils.TxPopupWindowManager;
import com.velvalia.database.DBManager;
import com.velvalia.database.SAXHelper;
import com.velvalia.database.StageNode;
import com.velvalia.database.StageNodesSAXHandler;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudController;
import com.velvalia.hcicloud.HciCloudHWRController;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.match.HanziHeroMatch;
import com.velvalia.net.ServerConnector;
import com.velvalia.othersdk.WechatMgr;
import com.velvalia.othersdk.WeiboMgr;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.MainMenuButton;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.ShareView;
import com.velvalia.widget.StrokeView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.alrilio.txboss.recommend.TxBossRecommendActivity;
import com.weibo.sdk.android.WeiboAuthListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

public class HanziHeroActivity extends StatActivity implements WeiboAuthListener, IWXAPIEventHandler {
    public static HanziHeroActivity self;

    public static int screenWidth;
    public static int screenHeight;

    public static int dataVersionQuestions = 0; // 目前本地拥有的题目数据版本
    public static int dataVersionTimeLine = 0; // 目前本地拥有的历史时间线数据版本

    public static boolean isInHall = true;

    public static int currentPlayMode = 0;

    private HanziStage currentStage;
    private StageNode currentOnePronMultiCharModeStage;

    private boolean isScoreModeUnlocked;

    public static boolean isMissingDic = false;
    public static boolean isLoadingCanceled = false;

    private ArrayList<StageNode> stageNodes;

    private String[] logoPath;
    private ImageView[] ivLogoSlot;

    private TextView scoreTotalAllInMain;
    private TextView scoreStageTotalScoreView;
    private TextView questionPassedPhaseTotalScoreView;
    private TextView questionPassedPersonTotalScoreView;

    private MyButton buttonOnePronMultiCharMode;
    private MainMenuButton buttonMatch;
    private MyButton buttonScore;
    private MyButton buttonPassedMatch;

    private MyButton buttonGotoWeb;

    private MyButton buttonBackToMainMenuInScoreMode;
    private MyButton buttonBackToMainMenuInQuestionPassed;
    private MyButton buttonBackToMainMenuInQuestionPassedPerson;

    private MyImageButton buttonSetting;

    private MyButton buttonBaoMing;

    private View mainView;
    private View scoreStageSelectView; // (成绩模式)选择关卡的layout
    private View questionPassedPhaseSelectView; // 通过题库模式中有关选择题库所需的layout
    private View questionPassedPersonSelectView; // 通过题库模式中有关选择个人挑战的layout
    private View onePronMultiCharModeStageSelectView;

    private Capability ttsCap;

    private boolean touchLock;

    private Handler handler;
    public Handler loadingHandler;
    public Handler viewChangingHandler;
    public Handler timerHandler;

    // 各个界面所使用的组件
    private Context context;
    private int curStageRemainingTime; // 本关卡剩余时间
    private ImageView ivClock;
    private StrokeView strokeView;
    private CandidateView candidateView;

    private int curStageBuyAddTimeTimes; // 本关卡已购买的增加时间的次数
    private int curStageBuyAnswerTimes; // 本关卡已购买的提示次数

    private GridView scoreStageItemGridView; // 成绩模式下的关卡列表
    private GridView questionPassedItemGridView; // 通过题库模式选择题库的时候list中的gridview
    private GridView questionPassedPersonItemGridView; // 通过题库模式选择个人挑战的时候list中的gridview

    private Animation viewGoInAnimation;
    private Animation viewGoOutAnimation;
    private ProgressDialog pBar;

    private View currentView;
    private Stack<View> viewStack;
    private LayoutInflater layoutInflater;

    private LoadingThread currentLoadingThread;
    private ShareView shareView;
    private PopupWindow popupWindowShare;

    private ImageView ivAiqiyiAd;
    private MyImageButton ivAiqiyiAdClose;
    private View viewAiqiyiAd;

    private GameInterface.IPayCallback billingCallback;
    private int enterTimes;

    private class LoadingThread extends Thread {
        boolean isForcedCanceled = false;

        public LoadingThread() {
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Static fields outlive the activity while the process lives, so they are reset here on
        // every creation rather than relying on their initial values.
        super.onCreate(savedInstanceState);

        long time = System.currentTimeMillis();

        HanziHeroMatch.debug = false;

        // Other classes reach the running activity through this static reference; it is replaced
        // each time onCreate runs.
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

        // The billing SDK calls back with a result code: 1 leads to the success toast, 2 to the
        // failure toast, 3 to the cancel toast.
        billingCallback = new GameInterface.IPayCallback() {
            // 根据计费结果处理
            public void onResult(int resultCode, String billingIndex, Object obj) {
                // The result handling changes views and stage state, so it is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (resultCode) {
                        case 1: {
                            int i = 0;
                            int count = ChargePoints.CHARGING_POINTS_BILLING_INDEX.length;
                            // Finds the position of billingIndex in the charge point table. If
                            // nothing matches, i ends equal to count and the inner switch falls to
                            // default, so nothing is granted.
                            while (i < count
                                    && !billingIndex.equals(ChargePoints.CHARGING_POINTS_BILLING_INDEX[i])) {
                                i++;
                            }

                            switch (i) {
                            case 0:
                                // Buying time adds 90 seconds to the current stage and counts one
                                // more purchase. The clock is reset to the plain image with its
                                // animation stopped.
                                curStageRemainingTime += 90;
                                curStageBuyAddTimeTimes++;

                                ivClock.clearAnimation();
                                ivClock.setImageResource(R.drawable.alarm_clock);

                                break;
                            case 1:
                                String oneAnswer = null;
                                // An answer is only available in play modes 0 and 3. In any other
                                // mode oneAnswer stays null, and neither the answer nor the
                                // purchase counter is touched.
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
                                    // The input areas are cleared before the bought answer is
                                    // shown and committed.
                                    strokeView.clear();
                                    candidateView.clear();
                                    popupWordTips(oneAnswer);
                                    commitAnwser(oneAnswer);
                                    curStageBuyAnswerTimes++;
                                }

                                break;
                            case 2:
                                goToScoreMode();

                                // The unlock is saved under KEY_IS_SKIP_PLOT with a synchronous
                                // commit, so it is on disk before the toast.
                                isScoreModeUnlocked = true;
                                SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("KEY_IS_SKIP_PLOT", isScoreModeUnlocked);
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

                        // Runs for every result code, including unknown ones, so the charging
                        // flags are always released after a callback.
                        setDoingChargeFlags(false);
                    }
                });
            }
        };

        // Must come before the first setContentView call, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取分辨率并保存
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // A 240 pixel wide display switches the stroke view to its small screen scale; every other
        // width keeps the default.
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

        // The context has to be set before initDB.
        DBManager.instance().initContext(context);
        DBManager.instance().initDB();
        DrawableMgr.instance().setContext(this);

        initUserInfo();

        viewStack = new Stack<View>();
        layoutInflater = LayoutInflater.from(this);
        mainView = layoutInflater.inflate(R.layout.main_menu_view, null);
        setContentView(mainView);

        ivLogoSlot = new ImageView[1];
        ivLogoSlot[0] = (ImageView) mainView.findViewById(R.id.id_iv_logo_slot_1);

        // Only one logo slot exists. logoPath must already be filled by this point, and the value
        // "LOGO_PATH_NULL" leaves the slot without an image.
        for (int i = 0; i < 1; i++) {
            if (!logoPath[i].equals("LOGO_PATH_NULL")) {
                ivLogoSlot[i].setImageBitmap(getScaledBitmap(logoPath[i]));
            }
        }

        // The menu buttons start disabled while the background load below is still running.
        buttonSetting = (MyImageButton) findViewById(R.id.setting_button);
        buttonSetting.setEnabled(false);
        buttonBaoMing = (MyButton) findViewById(R.id.baoming_join);
        buttonBaoMing.setEnabled(false);
        buttonGotoWeb = (MyButton) findViewById(R.id.goto_web);
        buttonGotoWeb.setEnabled(false);

        buttonMatch = (MainMenuButton) findViewById(R.id.button_match);
        buttonMatch.initHeadAndPaint("直播互动", "河南卫视7.11日起每周四周五晚同步开始");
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
                // Clicking the ad and closing it both hide the banner, reset the enter counter to
                // 0 and persist that reset.
                enterTimes = 0;
                saveEnterTimes(enterTimes);

                Uri uri = Uri.parse("http://ota.iqiyi.com/adf/33cb236cd0644566903274143ed21d77");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is pinned to the stock browser class rather than left to the system
                // chooser.
                it.setClassName("com.android.browser","com.android.browser.BrowserActivity");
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
        // The share popup is focusable so it takes key events. Touches outside it are not treated
        // as dismiss events.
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
                // Prepares a Looper on this thread before anything on it creates or uses a
                // Handler.
                Looper.prepare();
                // loadingHandler must already be assigned when this thread starts, or this line
                // throws.
                loadingHandler.sendEmptyMessage(-1);

                // On SDK level 7 and below the jnigraphics library is loaded explicitly before the
                // cloud controllers start.
                if (Build.VERSION.SDK_INT <= 7) {
                    System.loadLibrary("jnigraphics");
                }

                HciCloudController.instance().init(HanziHeroActivity.this);

                HciCloudHWRController.instance().init(HanziHeroActivity.this);

                HciCloudTTSController.getInstance().init(HanziHeroActivity.this);
                // Created after the TTS controller init, and it uses that controller's data path.
                ttsCap = new Capability("tts.local.wangjing.n6", HciCloudTTSController.TTS_DATA_PATH);

                if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
                    LocalQuestions.importLocalQuestions(HanziHeroActivity.this);
                    // 导入后仍需导入，说明本地题库导入失败
                    if (LocalQuestions.isNeedImportLocalQuestions(HanziHeroActivity.this)) {
                        // If the import was attempted and is still needed, the thread stops. A
                        // cancelled load returns without sending message 10.
                        if (currentLoadingThread != null && currentLoadingThread.isForcedCanceled) {
                            return;
                        }
                        loadingHandler.sendEmptyMessage(10);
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
                    editor.putBoolean("IS_ONE_PRON_MULTI_CHAR_MODE_IMPORTED_INTO_DATABASE", true);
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
                viewChangingHandler.sendEmptyMessage(15);

                // The Looper keeps this thread alive after loading so it can keep handling
                // messages. A forced cancel skips both the message and the loop, and the thread
                // ends here.
                if ((currentLoadingThread == null) || !currentLoadingThread.isForcedCanceled) {
                    loadingHandler.sendEmptyMessage(9998);

                    Looper.loop(); // 让本线程一直反复循环存在下去
                }
            }
        };
        currentLoadingThread.start();

    }

    /**
     * Records the shown view so pushView can save it on the stack. All content changes should go
     * through this override.
     */
    @Override
    public void setContentView(View view) {
        currentView = view;
        super.setContentView(view);
    }

    /**
     * Saves the current view so popView can return to it.
     */
    public void pushView(View view) {
        viewStack.push(currentView);
        setContentView(view);
    }

    /**
     * Popping an empty stack does nothing, so the current view stays.
     */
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

    /**
     * Only posts message 0, so the timer can call it from any thread and the handler does the work
     * on its own thread.
     */
    public void timeChange() {
        timerHandler.sendEmptyMessage(0);
    }
}
