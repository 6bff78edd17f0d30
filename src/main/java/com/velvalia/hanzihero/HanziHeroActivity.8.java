package com.velvalia.hanzihero;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.baidu.mobstat.StatActivity;
import com.velvalia.Utils.FastClicksProtectionOnClickListener;
import com.velvalia.Utils.Tools;
import com.velvalia.database.StageNode;
import com.velvalia.database.UserInfo;
import com.velvalia.hcicloud.Capability;
import com.velvalia.hcicloud.HciCloudTTSController;
import com.velvalia.widget.CandidateView;
import com.velvalia.widget.MyButton;
import com.velvalia.widget.MyImageButton;
import com.velvalia.widget.OnePronMultiCharModeMapView;
import com.velvalia.widget.QuestionInfoView;
import com.velvalia.widget.ScoreModeMapView;
import com.velvalia.widget.ShareView;
import com.velvalia.widget.StageButtonInPlayView;
import com.velvalia.widget.StrokeView;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Activity that hosts the play screen for every game mode. It also receives Weibo authorization
 * and WeChat SDK callbacks through the interfaces it implements.
 */
public class HanziHeroActivity extends StatActivity
        implements WeiboAuthListener, IWXAPIEventHandler {

    private ImageButton btnRead ;

    private View playView; // 播放界面

    private View currentView;

    private LayoutInflater layoutInflater;

    private Handler handler;

    // ////////////////////////游戏模式///////////////////////////

    // 当前的模式
    public static int currentPlayMode = 0;

    private ImageButton btnNextStage;

    // //////////////积分模式////////////////

    private TextView tvAnswer; // 显示答案

    private ScoreModeMapView scoreModeMapView; // 地图
    private OnePronMultiCharModeMapView onePronMultiCharModeMapView; // 地图

    private MyButton buttonBack; // 返回按钮
    private MyImageButton buttonGetAnswer; // 提示按钮
    private MyImageButton buttonRewrite;
    private MyImageButton buttonShareTo;

    private ShareView shareView; // 分享组建

    private TextView stageScore; // 分数
    private ImageView[] ivStars; // 积分模式下的星星

    public QuestionInfoView questionView;

    private StrokeView strokeView;
    private CandidateView candidateView;

    private StageButtonInPlayView stageButtonInPlayView;

    private HanziStage currentStage;

    private UserInfo userInfo;

    private GameInterface.IPayCallback billingCallback; // 支付回调

    private boolean isDoingCharge;

    private Capability ttsCap;

    // /////////////////第二种模式/////////////////

    private StageNode currentOnePronMultiCharModeStage; // 当前关卡

    private TextView tvRemainingTime; // 倒计时
    private TextView tvBonusTime; // 倒计时增加的秒数
    private ImageView ivClock; // 时钟
    private View viewCountdownTimer; // 倒计时界面

    private Animation animTimeBonus; // 时间奖励动画

    private View viewRatingStars; // 星级评价界面

    private ImageView ivReadingAnim; // 朗读动画

    private AnimationDrawable animReading; // 朗读动画

    private ImageView ivNextStageUnlocked;

    private int curStageRemainingTime; // 此关剩余多少秒

    private int curStageBuyAnswerTimes; // 此关购买提示的次数
    private int curStageBuyAddTimeTimes; // 此关购买加时的次数
    private AlertDialog mTipDialog;

    /**
     * Stars earned on each map page, indexed by curMapPageIndex. The next-stage check treats each
     * page as 20 stages.
     */
    private int[] mapStarCount; // 地图上总共多少星星
    private int curMapPageIndex;


    private PopupWindow mWordTipsPopupWindow;

    /**
     * Inflates the play layout and wires its listeners only on the first call. Later calls reuse
     * the same views, so every view field below stays null until this has run once.
     */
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
                    // The charge flag is raised before both branches. The billing callback or the
                    // limit dialog must lower it again.
                    setDoingChargeFlags(true);
                    // Allows counts 0 to 3, which gives four hint purchases per stage.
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
                        // With outside touches ignored, the dialog closes only through confirm or
                        // cancel. Both of those clear the charge flag.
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

                    // The limits below apply only while this stage is at or beyond the user's
                    // progress. Replaying a cleared stage always moves on.
                    if (userInfo.userProgress < currentOnePronMultiCharModeStage.get_id()) {
                        // 至少找到4个字才可以进入下一关
                        if (currentOnePronMultiCharModeStage.getWrittenCharacters().size() < 4) {
                            isNextStageUnlocked = false;
                            showShortToast("至少获得一星才能前往下一关");
                        } else if (userInfo.userProgress == ((curMapPageIndex + 1) * 20 - 1) && mapStarCount[curMapPageIndex] < 40) {
                            // 判断是否到了地图的最大一页，地图最大一页处需要特殊处理
                            isNextStageUnlocked = false;
                            showShortToast("下一张地图还未解锁");
                        }
                    }

                    if (isNextStageUnlocked) {
                        // The stage result is recorded before the next stage starts.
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
                    // A click with 60 or more seconds left does nothing and leaves the charge flag
                    // untouched.
                    if (curStageRemainingTime < 60) {// 还有加时的必要
                        setDoingChargeFlags(true);
                        // Allows counts 0 to 2, which gives three time purchases per stage.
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
                    // The clock icon and the seconds label forward to the same add-time handler.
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
            // Read only once, when the view is inflated. Changing the music setting later does not
            // change this layout.
            if (GameInterface.isMusicEnabled()) {
                layoutRead.setVisibility(View.VISIBLE);
            } else {
                layoutRead.setVisibility(View.GONE);
            }

            ivReadingAnim = (ImageView) playView.findViewById(R.id.id_iv_read_anim);
            // The image in the layout must be an AnimationDrawable, or this cast throws.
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

                    // ttsEnd can arrive off the UI thread, so the view changes are posted to it.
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

            // Shared by the read button and the animation image. It plays only when the voice
            // library is fully downloaded and no playback is running.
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
                        if (currentPlayMode == 0) {
                            backToScoreModeView();
                        } else if (currentPlayMode == 1) {
                            backToPersonSelectView();
                        } else if (currentPlayMode == 3) {
                            // In this mode the stage result is recorded before returning to stage
                            // selection.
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
                    // Rewriting only applies while candidates are shown. It clears both the
                    // candidates and the drawn strokes.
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
            // Needs buttonRewrite, which is found above, so this line must come after it.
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


        // The popup and tvAnswer are created together on first use and reused after that.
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
        // Closes the tip after 3000 ms. The isShowing check covers a popup the user already
        // dismissed by touching outside it.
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
        // Must run first so that the views used below exist.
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

        // Expects currentOnePronMultiCharModeStage to be set. It is used here and by the read and
        // next-stage handlers.
        startOnePronMultiCharModeStage(currentOnePronMultiCharModeStage); // 开始关卡

        // shareView is shared by the modes, so each mode installs its own listener before showing
        // the play view.
        shareView.setOnItemSelectedListener(onOnePronMultiCharModeShareItemSelectedListener);

        pushView(playView);

    }


    ShareView.OnItemSelectedListener onScoreModeShareItemSelectedListener;

    ShareView.OnItemSelectedListener onOnePronMultiCharModeShareItemSelectedListener;

    private String getShareContentInRank() {
        return "汉字英雄 - 一起来玩吧！";
    }

    /**
     * Shares the current question text. It falls back to the default line when there is no stage
     * or the question is empty.
     */
    private String getShareContentInOnePronMultiCharMode() {
        String author = "汉字英雄 - 一起来玩吧！";
        if (currentOnePronMultiCharModeStage != null) {
            author = currentOnePronMultiCharModeStage.getQuestion();
            if (TextUtils.isEmpty(author)) {
                author = "汉字英雄 - 一起来玩吧！";
            }
        }
        return author;
    }

    /**
     * Shares the current question's priority info. It falls back to the default line when there is
     * no stage, no question, or the info is empty.
     */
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
        // Stage state and the play view are reset before the countdown starts, so a new stage
        // never starts with the previous stage's time or counters.
        resetStage(); // 重置关卡信息
        resetPlayView(); // 重置play相关界面

        startStageTimer(); // 开始倒计时

        String question = stage.getQuestion();

        questionView.setQuestionInfo(question);

        onePronMultiCharModeMapView.startStage(stage);
        // This mode shows the stage id as it is, while score mode shows the zero-based index plus
        // one.
        stageButtonInPlayView.setStageNumber(stage.get_id());

        stageButtonInPlayView.invalidate();
    }

    /**
     * stage is zero-based. For example, index 0 is shown as stage 1.
     */
    public void startStage(int stage) {

        goToPlayView();

        stageScore.setText("0");

        // dismiss() does not call the cancel listener, so the charge flag has to be cleared here.
        if (mTipDialog != null && mTipDialog.isShowing()) {
            mTipDialog.dismiss();
            isDoingCharge = false;
        }

        // Only the hint count is reset in this mode. The countdown views it would apply to are
        // hidden below.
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

        // Every stage starts at question 0, and that question must exist.
        HanziQuestion currentQuestion = currentStage.getQuesionByID(0);
        currentStage.setCurrentQuestion(currentQuestion);
        String question = currentQuestion.getInfo();
        questionView.setQuestionInfo(question);
        scoreModeMapView.startStage(currentStage);
        stageButtonInPlayView.setStageNumber(stage + 1);
        stageButtonInPlayView.invalidate();

        shareView.setOnItemSelectedListener(onScoreModeShareItemSelectedListener);

        // Avoids pushing the play view a second time when it is already on screen.
        if (currentView != playView) {
            pushView(playView);
        } else {
            playView.invalidate();
        }
    }


    /**
     * Unlike startStage, this does not call goToPlayView. The play view and its children must
     * already have been inflated by an earlier call.
     */
    public void startPersonStage(int phase, int stage) {

        stageScore.setText("0");

        currentStage = HanziStageMgr.instance().startPersonStage(phase, stage);
        currentStage.setPhaseNumber(phase);

        HanziQuestion currentQuestion = currentStage.getQuesionByID(0);
        currentStage.setCurrentQuestion(currentQuestion);
        String question = currentQuestion.getInfo();
        questionView.setQuestionInfo(question);
        scoreModeMapView.startStage(currentStage);
        // phase is stored on the stage. stage is zero-based, so the label shows stage + 1.
        stageButtonInPlayView.setStageNumber(stage + 1);
        pushView(playView);
    }


}
